/*
 * Builds and binds the chat row for a sent voice message. bindView sizes the bubble from the
 * message's timeLength and picks a static play icon or a running animation by comparing the row
 * position with ChatActivity's playing position. It then wires clicks with the icon in the
 * ClickTag, shows the length and binds the send status. Rows are recycled, so the icon is set
 * again on every bind and a reused row drops the animation of its previous message.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.VoiceMessageBody;

public class SentVoiceItem extends ChatMessageItem {

    public SentVoiceItem(int type) {
        super(type);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_chat_voice_send, parent, false);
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
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceMessageHolder.contentLayout.getLayoutParams();
            // Same sizing as received voice rows: dipToPx(50) + timeLength × dipToPx(3), so
            // timeLength 5 adds five 3 dp steps to the base.
            layoutParams.width = (DeviceUtils4.dipToPx(BaseApplication.getContext(), 50) + voiceMessageBody.timeLength *
                    DeviceUtils4.dipToPx(BaseApplication.getContext(), 3));
            voiceMessageHolder.contentLayout.setLayoutParams(layoutParams);

            ImageView voiceIcon = voiceMessageHolder.contentLayout.findViewById(R.id.iv_play_icon);

            // Only the row whose position equals the activity's playing position animates; every
            // other row shows global_voice_right.
            if (((ChatActivity) context).getPlayingVoicePosition() != position) {
                voiceIcon.setImageResource(R.mipmap.global_voice_right);
            } else {
                voiceIcon.setImageResource(R.drawable.voice_play_right_animation);
                // The cast holds only if voice_play_right_animation inflates to an
                // AnimationDrawable, and start is needed because setting the drawable alone does
                // not run it.
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                animationDrawable.start();
            }

            ClickTag clickTag = new ClickTag(position, 2, item, voiceIcon);
            bindClickListeners(context, voiceMessageHolder.contentLayout, clickTag);

            voiceMessageHolder.timeLengthText.setText(String.valueOf(voiceMessageBody.timeLength) + "\"");

            bindSendStatus(holder, item, position, ((ChatActivity) context).getChatAdapter().getClickListener());
        }
    }
}
