/*
 * Adds one ImageView, found once by id iv_content, to the shared chat-row views so an
 * image-content row can be bound through its getter.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.ImageView;

import com.zaldeto.reader.R;

public class ImageMessageHolder extends MessageViewHolder {

    private ImageView contentImage = null;

    public ImageMessageHolder(View itemView) {
        super(itemView);
        contentImage = itemView.findViewById(R.id.iv_content);
    }

    public ImageView getContentImage() {
        return contentImage;
    }
}
