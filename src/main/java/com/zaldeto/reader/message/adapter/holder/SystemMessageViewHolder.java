/*
 * Caches the views of one system message row: avatar, unread count, rose image, dynamic-at text
 * and an indicator image. Each is found once by id from the row view, so an adapter can bind them
 * through the getters.
 */
package com.zaldeto.reader.message.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class SystemMessageViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatar = null;

    private TextView unreadCount = null;

    private ImageView rose = null;

    private TextView dynamicAt = null;

    private ImageView indicator = null;

    /**
     * The casts assume the layout's view types for these ids; any id missing from the layout
     * leaves its field null, so binding code must allow for that.
     */
    public SystemMessageViewHolder(View itemView) {
        super(itemView);

        avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
        unreadCount = (TextView) itemView.findViewById(R.id.tv_unread_count);
        rose = (ImageView) itemView.findViewById(R.id.iv_rose);
        dynamicAt = (TextView) itemView.findViewById(R.id.tv_dynamic_at);
        indicator = (ImageView) itemView.findViewById(R.id.iv_indicator);
    }

    public CircleImageView getAvatar() {
        return avatar;
    }

    public TextView getUnreadCount() {
        return unreadCount;
    }

    public ImageView getRose() {
        return rose;
    }

    public TextView getDynamicAt() {
        return dynamicAt;
    }

    public ImageView getIndicator() {
        return indicator;
    }
}
