/*
 * Builds and binds the chat row for a rose gift the user sent. createViewHolder inflates
 * item_chat_rose_send into a PresentRoseHolder, and bindView fills it from the message's
 * RoseMessageBody. Title and status are fixed strings, the prompt follows the gift's delivery
 * status and the icon follows the rose count. The container gets the click listeners, and the
 * shared send-status views are bound last.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.PresentRoseHolder;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.RoseMessageBody;

public class SendRoseItem extends ChatMessageItem {

    public SendRoseItem(int type) {
        super(type);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_chat_rose_send, parent, false);
            holder = new PresentRoseHolder(itemView);
        }

        return holder;
    }

    @Override
    public void bindView(Context context, MessageViewHolder holder, IMMessage item, int position) {
        super.bindView(context, holder, item, position);

        if (item != null) {

            PresentRoseHolder presentRoseHolder = (PresentRoseHolder) holder;
            RoseMessageBody roseMessageBody = (RoseMessageBody) item.msgBody;

            presentRoseHolder.getTitle().setText(context.getString(R.string.tv_chat_activity_present_rose_title));
            presentRoseHolder.getStatus().setText(context.getString(R.string.tv_chat_activity_present_rose));

            // The prompt and the icon are updated only when the message carries a body.
            if (roseMessageBody != null) {
                // The prompt defaults to waiting-to-receive; only STATUS_RECEIVE_SUCCESS and
                // STATUS_BACK replace it, and the back string has the body's price formatted into
                // it.
                String message = context.getString(R.string.tv_chat_activity_present_rose_waiting_receive);

                if (roseMessageBody.status == RoseMessageBody.STATUS_RECEIVE_SUCCESS) { // 已收
                    message = context.getString(R.string.tv_chat_activity_present_rose_receive_success);
                } else if (roseMessageBody.status == RoseMessageBody.STATUS_BACK) { // 已退回
                    message = context.getString(R.string.tv_chat_activity_present_rose_back, roseMessageBody.price);
                }

                presentRoseHolder.getPrompt().setText(message);

                // A count of zero or less is treated as 1, so num 0 or 1 shows chat_gift_rose and
                // num 3 shows chat_gift_rose2.
                int num = roseMessageBody.num > 0 ? roseMessageBody.num : 1;

                presentRoseHolder.getRoseIcon().setImageResource(num > 1 ? R.mipmap.chat_gift_rose2 : R.mipmap.chat_gift_rose);
            }

            ClickTag clickTag = new ClickTag(position, 5, item);
            bindClickListeners(context, presentRoseHolder.getRoseLayout(), clickTag);

            // The context must be a ChatActivity; its adapter supplies the listener passed for the
            // send-status views.
            bindSendStatus(holder, item, position, ((ChatActivity) context).getChatAdapter().getClickListener());
        }
    }
}
