package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

/**
 * Rose record row. roseNum and sendTime are TextViews, so callers must pass the count and time as
 * text.
 */
public class RoseViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public TextView nickname;
    public TextView roseNum;
    public TextView sendTime;

    public RoseViewHolder(View itemView) {
        super(itemView);

        if (null != itemView) {
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            roseNum = (TextView) itemView.findViewById(R.id.tv_rose_num);
            sendTime = (TextView) itemView.findViewById(R.id.tv_send_time);
        }
    }
}
