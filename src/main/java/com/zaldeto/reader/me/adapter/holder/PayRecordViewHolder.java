/*
 * Holds the number, time and pay-way text views of one payment record row, found once by id for
 * the adapter to fill on each bind.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class PayRecordViewHolder extends RecyclerView.ViewHolder {

    public TextView number;
    public TextView time;
    public TextView payWay;

    public PayRecordViewHolder(View itemView) {
        super(itemView);
        // Skipped when no view is given, which leaves the fields null.
        if (null != itemView) {
            number = (TextView) itemView.findViewById(R.id.tv_number);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            payWay = (TextView) itemView.findViewById(R.id.tv_pay_way);
        }
    }
}
