/*
 * Binds a rose-gift prompt row that shows no message content. After the shared binding it only
 * attaches the tag and click listeners to the prompt layout.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.PresentRosePromptHolder;
import com.talsanor.im.mapping.IMMessage;

/***
 * 赠送玫瑰的提示
 *
 */
public class PresentRosePromptItem extends ChatMessageItem {

    public PresentRosePromptItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_present_rose_prompt, container, false);
            holder = new PresentRosePromptHolder(view);
        }
        return holder;
    }

    @Override
    public void bindView(final Context context, MessageViewHolder viewHolder, IMMessage message,
                           int position) {
        super.bindView(context, viewHolder, message, position);
        // The message body is never read here; the tag carries the message so the click handler
        // can use it.
        PresentRosePromptHolder promptHolder = (PresentRosePromptHolder) viewHolder;

        ClickTag clickTag = new ClickTag(position, 4, message);
        bindClickListeners(context, promptHolder.getPromptLayout(), clickTag);
    }
}
