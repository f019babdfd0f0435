/*
 * Binds a row telling the user they received roses. It shows the body's text in the count view and
 * makes the whole count layout clickable.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.ReceivedRoseHolder;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.PromptMessageBody;

/***
 * 提示用户收到了玫瑰
 *
 */
public class ReceivedRoseCountItem extends ChatMessageItem {

    public ReceivedRoseCountItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_received_rose_count, container, false);
            holder = new ReceivedRoseHolder(view);
        }
        return holder;
    }

    @Override
    public void bindView(final Context context, MessageViewHolder viewHolder, IMMessage message,
                           int position) {
        super.bindView(context, viewHolder, message, position);
        ReceivedRoseHolder receivedHolder = (ReceivedRoseHolder) viewHolder;
        // The count arrives as prompt text, not a number, so the row shows whatever string the
        // body carries. The message must be non-null for this read.
        PromptMessageBody msgBody = (PromptMessageBody)message.msgBody;
        ClickTag clickTag = new ClickTag(position, 7, message);
        bindClickListeners(context, receivedHolder.getReceivedCountLayout(), clickTag);
        receivedHolder.getRoseCount().setText(msgBody.text);
    }
}
