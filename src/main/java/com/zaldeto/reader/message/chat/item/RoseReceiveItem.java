/*
 * Binds a received rose gift row. The title is the contact's nickname or a default, and the status
 * line shows the rose count. A prompt reflects the gift's status, and the count also picks between
 * the single and multiple rose icons.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.PresentRoseHolder;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.RoseMessageBody;

/***
 * 赠送玫瑰
 *
 */
public class RoseReceiveItem extends ChatMessageItem {

    public RoseReceiveItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_rose_rec, container, false);
            holder = new PresentRoseHolder(view);
        }
        return holder;
    }

    @Override
    public void bindView(final Context context, MessageViewHolder viewHolder, IMMessage message,
                           int position) {
        super.bindView(context, viewHolder, message, position);
        if (message == null) {
            return;
        }
        PresentRoseHolder roseHolder = (PresentRoseHolder) viewHolder;
        RoseMessageBody msgBody = (RoseMessageBody)message.msgBody;
        // The nickname comes from the adapter's contact info, not from the message. An empty or
        // null nickname falls back to the default title.
        String title = ((ChatActivity) context).getChatAdapter().getContactInfo().nickName;
        roseHolder.getTitle().setText(TextUtils.isEmpty(title)
                ? context.getString(R.string.tv_chat_activity_receive_rose_title)
                : title);
        if (msgBody != null) {
            // A non-positive num counts as one rose. For example, num 0 shows 1 with the single
            // icon, and num 3 shows 3 with the multiple icon.
            int count = 1;
            if (msgBody.num > 0) {
                count = msgBody.num;
            }
            roseHolder.getStatus().setText(context.getString(R.string.tv_chat_activity_receive_rose,
                    count));
            // 状态 1、2 之外显示等待接收
            String waitingText = context.getString(R.string.tv_chat_activity_receive_rose_waiting_receive,
                    2);
            String prompt = waitingText;
            if (msgBody.status == RoseMessageBody.STATUS_RECEIVE_SUCCESS) {
                prompt = context.getString(R.string.tv_chat_activity_receive_rose_receive_success);
            } else if (msgBody.status == RoseMessageBody.STATUS_BACK) {
                prompt = context.getString(R.string.tv_chat_activity_receive_rose_back);
            }
            roseHolder.getPrompt().setText(prompt);
            roseHolder.getRoseIcon().setImageResource(count > 1 ? R.mipmap.chat_gift_rose2 : R.mipmap.chat_gift_rose);
        }
        // The tag and listeners are set even when the body is null, so the layout stays clickable.
        ClickTag clickTag = new ClickTag(position, 5, message);
        bindClickListeners(context, roseHolder.getRoseLayout(), clickTag);
    }
}
