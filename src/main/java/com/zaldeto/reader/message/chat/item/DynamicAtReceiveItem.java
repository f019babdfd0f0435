/*
 * Binds a received dynamic @ message row. After the shared header and avatar binding, it shows
 * either a picture or the sender's avatar depending on the body type, sets the text, and makes the
 * whole layout clickable. Type 1 loads the body's URL into the picture, and type 2 shows a bundled
 * voice icon there. Any other type hides the picture and loads the body's avatar URL instead. For
 * types 1 and 2 an empty text falls back to a string resource.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.holder.DynamicAtHolder;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;

/***
 * 接收到动态@消息
 *
 */
public class DynamicAtReceiveItem extends ChatMessageItem {
    /**
     * Captured once at construction, so each bind reuses this value rather than asking AvatarUtils
     * again.
     */
    private int avatarPlaceholder = 0;

    public DynamicAtReceiveItem(int itemType) {
        super(itemType);
        avatarPlaceholder = AvatarUtils.getOppositeDefaultAvatar();
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_dynamic_at_rec, container, false);
            holder = new DynamicAtHolder(view);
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
        // The body is cast without a check, so for this row type it must be a
        // DynamicAtMessageBody.
        DynamicAtMessageBody msgBody = (DynamicAtMessageBody) message.msgBody;

        DynamicAtHolder dynamicAtHolder = (DynamicAtHolder) viewHolder;
        // Both image views start hidden so a recycled holder shows only the one this body type
        // selects.
        dynamicAtHolder.getPicture().setVisibility(View.GONE);
        dynamicAtHolder.getUserAvatar().setVisibility(View.GONE);

        String content = msgBody.text;
        if (msgBody.type == 1) {
            dynamicAtHolder.getPicture().setVisibility(View.VISIBLE);
            ImageRequest request = new ImageRequest.Builder()
                    .setTarget(dynamicAtHolder.getPicture())
                    .setPlaceholder(R.drawable.login_bg1)
                    .setErrorResId(R.drawable.login_bg1)
                    .setSource(msgBody.url)
                    .build();
            ImageLoader.getInstance().loadImage(context, request);
            if (TextUtils.isEmpty(content)) {
                content = context.getString(R.string.tv_chat_activity_dynamic_at_image);
            }
        } else if (msgBody.type == 2) {
            dynamicAtHolder.getPicture().setVisibility(View.VISIBLE);
            // The voice case loads a bundled resource, with no placeholder or error image set.
            ImageRequest request = new ImageRequest.Builder()
                    .setTarget(dynamicAtHolder.getPicture())
                    .setSource(R.mipmap.massage_voice_icon)
                    .build();
            ImageLoader.getInstance().loadImage(context, request);
            if (TextUtils.isEmpty(content)) {
                content = context.getString(R.string.tv_chat_activity_dynamic_at_voice);
            }
        } else {
            // For any type other than 1 or 2 the text is used as is, with no fallback, so it may
            // be empty.
            dynamicAtHolder.getUserAvatar().setVisibility(View.VISIBLE);
            ImageRequest request = new ImageRequest.Builder()
                    .setTarget(dynamicAtHolder.getUserAvatar())
                    .setPlaceholder(avatarPlaceholder)
                    .setErrorResId(avatarPlaceholder)
                    .setSource(msgBody.avatar)
                    .build();
            ImageLoader.getInstance().loadImage(context, request);
        }
        // Text goes through setEmojiText rather than setText.
        dynamicAtHolder.getContentText().setEmojiText(content);

        // The whole layout, not just the text, receives the tag and the listeners.
        ClickTag clickTag = new ClickTag(position, 8, message);
        bindClickListeners(context, dynamicAtHolder.getDynamicAtLayout(), clickTag);
    }
}
