/*
 * Caches an icon and three text views of one remark row so an adapter can set them without looking
 * them up again.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class RemarkViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView remark;
    public TextView number;
    public TextView time;

    public RemarkViewHolder(View itemView) {
        super(itemView);
        // These lookups have no null guard, so the constructor needs a non-null row view.
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        remark = (TextView) itemView.findViewById(R.id.tv_remark);
        time = (TextView) itemView.findViewById(R.id.tv_time);
        number = (TextView) itemView.findViewById(R.id.tv_number);
    }
}
