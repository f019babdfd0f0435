/*
 * Extends the post holder with one ImageView for single-photo posts, looked up in the same row
 * view after the shared post widgets.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.ImageView;

import com.zaldeto.reader.R;

public class SinglePhotoPostViewHolder extends PostViewHolder {

    private ImageView photoOne;

    public SinglePhotoPostViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            photoOne = (ImageView) itemView.findViewById(R.id.iv_photo_one);
        }
    }

    public ImageView getPhotoOne() {
        return photoOne;
    }
}
