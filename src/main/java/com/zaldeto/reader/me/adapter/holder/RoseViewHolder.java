/*
 * Holds the avatar, nickname, rose count and send time views of one row, found once by id so an
 * adapter can bind each entry on reuse.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class RoseViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView ivAvatar;
    public TextView tvNickname;
    public TextView tvRoseNum;
    public TextView tvSendTime;

    public RoseViewHolder(View itemView) {
        super(itemView);

        // Skipped when no view is given; any id absent from the layout also leaves its field null.
        if (null != itemView) {
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvRoseNum = (TextView) itemView.findViewById(R.id.tv_rose_num);
            tvSendTime = (TextView) itemView.findViewById(R.id.tv_send_time);
        }
    }
}
