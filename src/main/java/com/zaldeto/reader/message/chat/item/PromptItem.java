/*
 * Binds a received prompt row: runs the shared binding, tags the prompt text view with the
 * position and message for click handling, and sets its text from the message body.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.PromptHolder;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.PromptMessageBody;

/***
 * 接收到提示信息
 *
 */
public class PromptItem extends ChatMessageItem {

    public PromptItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_prompt_msg, container, false);
            holder = new PromptHolder(view);
        }
        return holder;
    }

    @Override
    public void bindView(final Context context, MessageViewHolder viewHolder, IMMessage message,
                           int position) {
        super.bindView(context, viewHolder, message, position);
        PromptHolder promptHolder = (PromptHolder) viewHolder;
        // The message must be non-null, and its body is cast to PromptMessageBody without a check.
        PromptMessageBody msgBody = (PromptMessageBody)message.msgBody;
        ClickTag clickTag = new ClickTag(position, 6, message);
        bindClickListeners(context, promptHolder.getPromptText(), clickTag);
        promptHolder.getPromptText().setText(msgBody.text);
    }
}
