/*
 * Builds and binds the chat row for a received voice message. createViewHolder inflates
 * item_chat_voice_rec into a VoiceMessageHolder, and bindView sizes the bubble from the message's
 * timeLength, shows that length as text and wires clicks on the bubble. The play icon is not set
 * here; it is passed to the click handling inside the ClickTag.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.VoiceMessageHolder;
import com.zaldeto.reader.message.model.ClickTag;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.VoiceMessageBody;

public class ReceivedVoiceItem extends ChatMessageItem {

    public ReceivedVoiceItem(int type) {
        super(type);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_chat_voice_rec, parent, false);
            holder = new VoiceMessageHolder(itemView);
        }

        return holder;
    }

    @Override
    public void bindView(Context context, MessageViewHolder holder, IMMessage item, int position) {
        super.bindView(context, holder, item, position);

        if (item != null) {
            VoiceMessageBody voiceMessageBody = (VoiceMessageBody) item.msgBody;
            VoiceMessageHolder voiceMessageHolder = (VoiceMessageHolder) holder;

            // bubble width grows with the voice length
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceMessageHolder.contentLayout.getLayoutParams();
            // Width is a 50 dp base plus 3 dp per unit of timeLength, with each part converted to
            // pixels separately. For example, timeLength 10 gives dipToPx(50) + 10 × dipToPx(3),
            // about 80 dp worth of pixels.
            params.width = (DeviceUtils4.dipToPx(BaseApplication.getContext(), 50) + voiceMessageBody.timeLength *
                    DeviceUtils4.dipToPx(BaseApplication.getContext(), 3));
            voiceMessageHolder.contentLayout.setLayoutParams(params);

            // The label is the number followed by a double-quote character, so timeLength 10 is
            // shown as 10".
            voiceMessageHolder.timeLengthText.setText(String.valueOf(voiceMessageBody.timeLength) + "\"");

            // The icon is found inside the bubble so the click handling receives it along with the
            // position and message.
            ImageView voiceIcon = voiceMessageHolder.contentLayout.findViewById(R.id.iv_play_icon);

            ClickTag clickTag = new ClickTag(position, 2, item, voiceIcon);
            bindClickListeners(context, voiceMessageHolder.contentLayout, clickTag);
        }
    }
}
