/*
 * Holds the views of a rose-gift row: the container, the rose icon and three text lines for title,
 * status and prompt, next to the shared chat-row views. SendRoseItem inflates item_chat_rose_send
 * into it, sets title and status to fixed strings, sets the prompt from the delivery status and
 * picks the icon by rose count, then attaches the click listeners to the container.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class PresentRoseHolder extends MessageViewHolder {

    private LinearLayout roseLayout = null;
    private ImageView roseIcon = null;

    private TextView title = null;
    private TextView status = null;
    private TextView prompt = null;

    public PresentRoseHolder(View itemView) {
        super(itemView);

        roseLayout = itemView.findViewById(R.id.ll_rose_layout);
        roseIcon = itemView.findViewById(R.id.iv_rose);
        title = itemView.findViewById(R.id.tv_title);
        status = itemView.findViewById(R.id.tv_status);
        prompt = itemView.findViewById(R.id.tv_prompt);
    }

    public LinearLayout getRoseLayout() {
        return roseLayout;
    }

    public ImageView getRoseIcon() {
        return roseIcon;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getStatus() {
        return status;
    }

    public TextView getPrompt() {
        return prompt;
    }
}
