/*
 * Extends the followed-post holder with the text content view and a single image slot for rows
 * that carry text with one photo. Both are looked up after the shared widgets.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.ImageView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class FollowTextPhotoViewHolder extends FollowPostViewHolder {

    private EmojiTextView content;

    private ImageView photoOne;

    public FollowTextPhotoViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            content = (EmojiTextView) itemView.findViewById(R.id.tv_dynamic_content);
            // This is the same iv_photo_one id that SinglePhotoPostViewHolder uses.
            photoOne = (ImageView) itemView.findViewById(R.id.iv_photo_one);
        }
    }

    public EmojiTextView getContent() {
        return content;
    }

    public ImageView getPhotoOne() {
        return photoOne;
    }
}
