/*
 * Binds a system row inviting the user to fill in tags. The text comes from a fixed string
 * resource, not from the message, and its last four characters are colored red. The text view is
 * then made clickable.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.TextMessageHolder;
import com.talsanor.im.mapping.IMMessage;

/***
 * 系统提醒邀请填写标签
 *
 */
public class InviteAddTagItem extends ChatMessageItem {

    public InviteAddTagItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_invite_add_tag_rec, container, false);
            holder = new TextMessageHolder(view);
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
        TextMessageHolder textHolder = (TextMessageHolder) viewHolder;
        SpannableString sp = new SpannableString(context.getString(R.string.tv_chat_activity_invite_add_tag));
        // The span covers indices length-4 to length, so the resource string needs at least four
        // characters or setSpan throws. For example, a 10-character string colors indices 6 to 9.
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red_FFED3426)),
                sp.length() - 4, sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textHolder.getContentText().setText(sp);
        // The message is carried in the tag even though its body is never read here.
        ClickTag clickTag = new ClickTag(position, 9, message);
        bindClickListeners(context, textHolder.getContentText(), clickTag);
    }
}
