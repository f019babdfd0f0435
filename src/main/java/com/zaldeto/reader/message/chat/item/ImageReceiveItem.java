/*
 * Binds a received image row. It sizes the image view from the body's recorded dimensions within a
 * 160dp box, loads the remote URL, and wires click handling on the image.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.holder.ImageMessageHolder;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.ImageMessageBody;

/***
 * 接收到图片消息
 *
 */
public class ImageReceiveItem extends ChatMessageItem {

    public ImageReceiveItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_image_rec, container, false);
            holder = new ImageMessageHolder(view);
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

        ImageMessageBody msgBody = (ImageMessageBody) message.msgBody;
        ImageMessageHolder imageHolder = (ImageMessageHolder) viewHolder;
        // The result is read as {height, width}: index 0 goes to height and 1 to width below. Both
        // bounds are 160dp converted to pixels through the application context.
        int[] imageSize = BitmapUtils.calcProperSize(msgBody.imageHeight, msgBody.imageWidth,
                DeviceUtils4.dipToPx(BaseApplication.getContext(), 160), DeviceUtils4.dipToPx(BaseApplication.getContext(), 160));
        // The cast assumes the image's parent in this layout is a LinearLayout. The params are
        // changed in place and set again so the view picks up the new size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageHolder.getContentImage()
                .getLayoutParams();
        params.height = imageSize[0];
        params.width = imageSize[1];
        imageHolder.getContentImage().setLayoutParams(params);
        // While the adapter reports sending, the image loads plainly instead of through
        // loadBlurredImage.
        boolean sending = ((ChatActivity) context).getChatAdapter().isSending();
        // Only a loading placeholder is set; this request has no error resource.
        ImageRequest request = new ImageRequest.Builder()
                .setTarget(imageHolder.getContentImage())
                .setPlaceholder(R.mipmap.chat_image_loading)
                .setSource(msgBody.url)
                .build();
        if (sending) {
            ImageLoader.getInstance().loadImage(context, request);
        } else {
            ImageLoader.getInstance().loadBlurredImage(context, request);
        }
        // The tag carries the message so the click handler can reach the image body.
        ClickTag clickTag = new ClickTag(position, 1, message);
        bindClickListeners(context, imageHolder.getContentImage(), clickTag);
    }
}
