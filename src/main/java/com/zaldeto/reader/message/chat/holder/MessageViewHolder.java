/*
 * Base holder that every holder class in this package extends, directly or through PromptHolder,
 * for the views most chat rows share: the time header and its text, the send-failure icon, the
 * sending progress bar and the avatar. Subclasses call super first and then add their own lookups;
 * item classes cast the holder back to the subtype they created.
 */
package com.zaldeto.reader.message.chat.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout timeLayout = null;
    private TextView timeText = null;

    private ImageView sendFailIcon = null;
    private ProgressBar sendingProgress = null;

    private CircleImageView avatar = null;

    /**
     * findViewById returns null for ids a layout lacks, so a row without a time header or
     * send-state views gets null from those getters.
     */
    public MessageViewHolder(View itemView) {
        super(itemView);
        timeLayout = itemView.findViewById(R.id.ll_time);
        timeText = itemView.findViewById(R.id.tv_time);
        sendFailIcon = itemView.findViewById(R.id.iv_send_fail);
        sendingProgress = itemView.findViewById(R.id.pb_sending);
        avatar = itemView.findViewById(R.id.iv_avatar);
    }

    public LinearLayout getTimeLayout() {
        return timeLayout;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public ImageView getSendFailIcon() {
        return sendFailIcon;
    }

    public ProgressBar getSendingProgress() {
        return sendingProgress;
    }

    public CircleImageView getAvatar() {
        return avatar;
    }
}
