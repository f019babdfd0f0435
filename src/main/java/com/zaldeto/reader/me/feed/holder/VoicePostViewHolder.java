/*
 * Extends the post holder with the ll_voice_list container for voice posts; the field is public
 * and is also returned by getVoiceList.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;

/**
 * 功能 : 语音多张展示
 */

public class VoicePostViewHolder extends PostViewHolder {

    public LinearLayout voiceList;

    public VoicePostViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            voiceList = (LinearLayout) itemView.findViewById(R.id.ll_voice_list);
        }
    }

    public LinearLayout getVoiceList() {
        return voiceList;
    }
}
