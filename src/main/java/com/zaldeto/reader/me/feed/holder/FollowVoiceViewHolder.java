/*
 * Extends the followed-post holder for voice rows with the text content view and the ll_voice_list
 * container, both looked up after the shared widgets.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

/**
 * 功能 : 语音多张展示
 */

public class FollowVoiceViewHolder extends FollowPostViewHolder {

    private EmojiTextView content;
    /**
     * The field is public and also returned by getVoiceList, so callers may read or reassign it
     * directly.
     */
    public LinearLayout voiceList;

    public FollowVoiceViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            content = (EmojiTextView) itemView.findViewById(R.id.tv_dynamic_content);
            voiceList = (LinearLayout) itemView.findViewById(R.id.ll_voice_list);
        }
    }

    public EmojiTextView getContent() {
        return content;
    }

    public LinearLayout getVoiceList() {
        return voiceList;
    }
}
