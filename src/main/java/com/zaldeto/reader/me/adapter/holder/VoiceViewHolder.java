/*
 * Caches the avatar, nickname, publish time and the linear layout with id ll_voice_list for one
 * row, so an adapter can bind them on reuse without repeated lookups.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

public class VoiceViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public TextView nickname;
    public TextView publishTime;
    public LinearLayout voiceLayout;
    public VoiceViewHolder(View itemView) {
        super(itemView);
        // Lookups run only when a view is passed in, which otherwise leaves all four fields null.
        if(null != itemView){
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            publishTime = (TextView) itemView.findViewById(R.id.tv_publis_time);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_voice_list);
        }
    }
}
