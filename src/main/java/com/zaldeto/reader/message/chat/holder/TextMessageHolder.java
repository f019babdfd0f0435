/*
 * Adds a plain TextView, found once by id tv_content, to the shared chat-row views so a text row's
 * content can be set through its getter.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class TextMessageHolder extends MessageViewHolder {

    private TextView contentText = null;

    public TextMessageHolder(View itemView) {
        super(itemView);
        contentText = itemView.findViewById(R.id.tv_content);
    }

    public TextView getContentText() {
        return contentText;
    }
}
