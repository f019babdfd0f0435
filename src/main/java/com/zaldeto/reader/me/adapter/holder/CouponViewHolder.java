/*
 * Holds the amount and expiry text views of one coupon row, found by id once so the adapter can
 * set them on each bind.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class CouponViewHolder extends RecyclerView.ViewHolder {

    public TextView amount;
    public TextView expireTime;

    public CouponViewHolder(View itemView) {
        super(itemView);

        if (null != itemView) {
            amount = (TextView) itemView.findViewById(R.id.tv_coupon_amount);
            expireTime = (TextView) itemView.findViewById(R.id.tv_expire_time);
        }
    }
}
