/*
 * Binds a sent image row. It sizes the image view as the received row does, loads the local file
 * path rather than a URL, wires clicks on the image, and then shows the send status using the
 * adapter's shared click listener.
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
 * 发送图片消息
 *
 */
public class ImageSendItem extends ChatMessageItem {

    public ImageSendItem(int itemType) {
        super(itemType);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        MessageViewHolder holder = null;
        if (inflater != null) {
            View view = inflater.inflate(R.layout.item_chat_image_send, container, false);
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
        // Same 160dp bound as the received image row, with index 0 used as height and 1 as width.
        int[] imageSize = BitmapUtils.calcProperSize(msgBody.imageHeight, msgBody.imageWidth,
                DeviceUtils4.dipToPx(BaseApplication.getContext(), 160), DeviceUtils4.dipToPx(BaseApplication.getContext(), 160));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageHolder.getContentImage()
                .getLayoutParams();
        params.height = imageSize[0];
        params.width = imageSize[1];
        imageHolder.getContentImage().setLayoutParams(params);
        // The source is the message's local path, not a remote URL, and this request uses a
        // different placeholder from the received row.
        ImageRequest request = new ImageRequest.Builder()
                .setTarget(imageHolder.getContentImage())
                .setSource(msgBody.localPath)
                .setPlaceholder(R.mipmap.splash_pic1)
                .build();
        ImageLoader.getInstance().loadImage(context, request);

        ClickTag clickTag = new ClickTag(position, 1, message);
        bindClickListeners(context, imageHolder.getContentImage(), clickTag);
        // The fail icon gets the same adapter click listener as the image. The two are told apart
        // by the tag each carries.
        bindSendStatus(viewHolder, message, position, ((ChatActivity) context).getChatAdapter().getClickListener());
    }
}
