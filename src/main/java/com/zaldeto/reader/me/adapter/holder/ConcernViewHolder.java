package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class ConcernViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView avatar;
    public TextView nickname;
    public LinearLayout locationLayout;
    public TextView location;
    public TextView publishInfo;
    public TextView concernButton;
    public View concernLayout;

    public ConcernViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_concern_nickname);
            // The location row and its text are kept separately, so the whole row and just its
            // text can each be handled.
            locationLayout = (LinearLayout) itemView.findViewById(R.id.ll_location);
            location = (TextView) itemView.findViewById(R.id.tv_location);
            publishInfo = (TextView) itemView.findViewById(R.id.tv_publish_info);
            concernButton = (TextView) itemView.findViewById(R.id.tv_concern);
            // Kept as a plain View with no cast, so the layout may use any view type for this id.
            concernLayout = itemView.findViewById(R.id.fl_concern);
        }
    }
}
