/*
 * Adds, on top of the shared followed-post widgets, the text content view plus the play button and
 * duration label of a recorded voice clip. All of them are found in the same row view after the
 * parent constructor has run.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class FollowRecordViewHolder extends FollowPostViewHolder {

    private EmojiTextView content;

    private ImageView recordPlay;
    private TextView recordTime;

    public FollowRecordViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            content = (EmojiTextView) itemView.findViewById(R.id.tv_dynamic_content);
            recordPlay = (ImageView) itemView.findViewById(R.id.iv_record_play);
            recordTime = (TextView) itemView.findViewById(R.id.tv_record_time);
        }
    }

    /**
     * Returns the reference found in the constructor, or null when the layout lacks the id.
     */
    public EmojiTextView getContent() {
        return content;
    }

    public ImageView getRecordPlay() {
        return recordPlay;
    }

    public TextView getRecordTime() {
        return recordTime;
    }
}
