/*
 * Adds a description text view and a cover image view to the title row holder, both found once at
 * construction and exposed through getters.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class DescribeCoverViewHolder extends TitleViewHolder {
    private TextView describeView = null;
    private ImageView coverImage = null;

    public DescribeCoverViewHolder(View itemView) {
        super(itemView);
        describeView = (TextView) itemView.findViewById(R.id.tv_describe);
        // Uses the same iv_picture id as the plain cover holder, so the two holders look up their
        // image under one id.
        coverImage = (ImageView) itemView.findViewById(R.id.iv_picture);
    }

    public TextView getDescribeView() {
        return describeView;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

}
