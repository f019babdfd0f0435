/*
 * Caches an avatar and three text views of one row, looked up once by id and handed out by
 * getters; it stores no data and does no binding itself.
 */
package com.zaldeto.reader.bookstore.viewholder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class UserInfoViewHolder extends RecyclerView.ViewHolder
{
    private CircleImageView avatar = null;
    private TextView nick = null;
    private TextView time = null;
    private TextView count = null;

    public UserInfoViewHolder(View itemView)
    {
        super(itemView);

        // A missing id leaves the field null for the holder's lifetime, since nothing reassigns it
        // after construction.
        avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
        nick = (TextView) itemView.findViewById(R.id.tv_nick);
        time = (TextView) itemView.findViewById(R.id.tv_time);
        count = (TextView) itemView.findViewById(R.id.tv_count);
    }

    public CircleImageView getAvatar()
    {
        return avatar;
    }

    public TextView getNick()
    {
        return nick;
    }

    public TextView getTime()
    {
        return time;
    }

    public TextView getCount()
    {
        return count;
    }
}
