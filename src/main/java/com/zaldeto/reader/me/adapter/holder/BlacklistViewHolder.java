package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class BlacklistViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView avatar;
    public TextView nickname;
    public TextView blacklistText;

    public BlacklistViewHolder(View itemView) {
        super(itemView);

        // Fields stay null if no view is given or if an id is missing from the row layout.
        if (null != itemView){
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_blacklist_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_blacklist_nickname);
            blacklistText = (TextView) itemView.findViewById(R.id.tv_blacklist);
        }
    }
}
