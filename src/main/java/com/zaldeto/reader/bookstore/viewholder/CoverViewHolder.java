/*
 * Adds one cover image view to the title row holder, looked up once at construction and handed to
 * binders through a getter.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.zaldeto.reader.R;

public class CoverViewHolder extends TitleViewHolder {
    private ImageView coverImage = null;

    public CoverViewHolder(View itemView) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.iv_picture);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

}
