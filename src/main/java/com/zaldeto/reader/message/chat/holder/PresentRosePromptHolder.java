/*
 * Adds one container, found once by id ll_present_rose_prompt, to the shared chat-row views; its
 * getter returns that same LinearLayout for binding.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;

public class PresentRosePromptHolder extends MessageViewHolder {

    private LinearLayout promptLayout = null;

    public PresentRosePromptHolder(View itemView) {
        super(itemView);
        promptLayout = itemView.findViewById(R.id.ll_present_rose_prompt);
    }

    public LinearLayout getPromptLayout() {
        return promptLayout;
    }
}
