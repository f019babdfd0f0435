/*
 * Extends the followed-post holder for text-only rows with the content view and a LinearLayout
 * looked up separately, so the caller can style the container and the text independently.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class FollowTextViewHolder extends FollowPostViewHolder {

    private EmojiTextView content;
    private LinearLayout contentBackground;

    public FollowTextViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            content = (EmojiTextView) itemView.findViewById(R.id.tv_dynamic_content);
            // Looked up by id, so it is null when the row layout has no such container.
            contentBackground = (LinearLayout) itemView.findViewById(R.id.ll_dynamic_content_bg);
        }
    }

    public EmojiTextView getContent() {
        return content;
    }

    public LinearLayout getContentBackground() {
        return contentBackground;
    }
}
