/*
 * Binds a gray prompt row by running the shared binding and then setting the prompt text from the
 * message body, with no click handling.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.PromptMessageHolder;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.PromptMessageBody;

/***
 *灰色的提示消息
 *
 */
public class GrayPromptItem extends ChatMessageItem {

    public GrayPromptItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_gray_prompt_msg, container, false);
            holder = new PromptMessageHolder(view);
        }
        return holder;
    }

    @Override
    public void bindView(final Context context, MessageViewHolder viewHolder, IMMessage message,
                           int position) {
        super.bindView(context, viewHolder, message, position);
        // The message must be non-null here, since its body is read and cast to PromptMessageBody
        // directly.
        PromptMessageHolder promptHolder = (PromptMessageHolder) viewHolder;
        PromptMessageBody msgBody = (PromptMessageBody)message.msgBody;
        promptHolder.getPromptText().setText(msgBody.text);
    }
}
