/*
 * Builds and binds the chat row for a sent text message. createViewHolder inflates
 * item_chat_text_send into a TextWithMaskHolder, and bindView shows the emoji text, binds the
 * send-status views and attaches click listeners to the text. Unlike the received row, this one
 * never touches the textMask overlay.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.TextWithMaskHolder;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.TextMessageBody;

public class SentTextItem extends ChatMessageItem {

    public SentTextItem(int type) {
        super(type);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_chat_text_send, parent, false);
            holder = new TextWithMaskHolder(itemView);
        }

        return holder;
    }

    @Override
    public void bindView(Context context, MessageViewHolder holder, IMMessage item, int position) {
        super.bindView(context, holder, item, position);

        if (item != null) {
            TextMessageBody textMessageBody = (TextMessageBody) item.msgBody;
            TextWithMaskHolder textWithMaskHolder = (TextWithMaskHolder) holder;
            textWithMaskHolder.getContentText().setEmojiText(textMessageBody.text);

            // The cast requires a ChatActivity context; its chat adapter provides the click
            // listener passed for the send-status views.
            bindSendStatus(holder, item, position, ((ChatActivity) context).getChatAdapter().getClickListener());

            // The ClickTag records this row's position and message for the shared click handling.
            ClickTag clickTag = new ClickTag(position, 0, item);
            bindClickListeners(context, textWithMaskHolder.getContentText(), clickTag);
        }
    }
}
