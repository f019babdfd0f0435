/*
 * Caches the avatar, two text views and a rank image of one row, found by id in the constructor
 * and returned by getters for binding.
 */
package com.zaldeto.reader.bookstore.viewholder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class RewardRankViewHolder extends RecyclerView.ViewHolder
{
    private CircleImageView avatar = null;
    private TextView nick = null;
    private TextView reward = null;
    private ImageView rank = null;

    public RewardRankViewHolder(View itemView)
    {
        super(itemView);

        // Reads iv_avatar and tv_nick, the same ids UserInfoViewHolder uses, not the
        // iv_user_avatar id of the comment holders.
        avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
        nick = (TextView) itemView.findViewById(R.id.tv_nick);
        reward = (TextView) itemView.findViewById(R.id.tv_reward);
        rank = (ImageView) itemView.findViewById(R.id.iv_rank);
    }

    public CircleImageView getAvatar()
    {
        return avatar;
    }

    public TextView getNick()
    {
        return nick;
    }

    public TextView getReward()
    {
        return reward;
    }

    public ImageView getRank()
    {
        return rank;
    }
}
