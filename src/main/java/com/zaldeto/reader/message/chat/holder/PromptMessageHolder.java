/*
 * Reuses PromptHolder's views unchanged, giving prompt-message rows their own holder type.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;

public class PromptMessageHolder extends PromptHolder {

    public PromptMessageHolder(View itemView) {
        super(itemView);
    }
}
