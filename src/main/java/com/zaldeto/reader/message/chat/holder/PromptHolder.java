/*
 * Adds the prompt TextView, found once by id tv_prompt_msg, to the shared chat-row views;
 * PromptMessageHolder reuses it unchanged.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class PromptHolder extends MessageViewHolder {

    private TextView promptText = null;

    public PromptHolder(View itemView) {
        super(itemView);
        promptText = itemView.findViewById(R.id.tv_prompt_msg);
    }

    public TextView getPromptText() {
        return promptText;
    }
}
