/*
 * Adds one photo image view to the shared post row views, found after the superclass has looked up
 * the common fields in the same row.
 */
package com.zaldeto.reader.me.adapter.post.holder;

import android.view.View;
import android.widget.ImageView;

import com.zaldeto.reader.R;

public class SinglePhotoPostViewHolder extends PostViewHolder{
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
