/*
 * Keeps the circular avatar image of one list row, found once at construction and exposed only
 * through a getter for the adapter to fill.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class AvatarViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatar;


    public AvatarViewHolder(View itemView) {
        super(itemView);
        avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
    }

    public CircleImageView getAvatar() {
        return avatar;
    }

}
