/*
 * Holds the number, time and description text views of one record row, looked up once so an
 * adapter can fill them on each bind.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class DescRecordViewHolder extends RecyclerView.ViewHolder {

    public TextView number;
    public TextView time;
    public TextView desc;

    public DescRecordViewHolder(View itemView) {
        super(itemView);
        // Skipped when no view is given, which leaves all three fields null.
        if (null != itemView) {
            number = (TextView) itemView.findViewById(R.id.tv_number);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            desc = (TextView) itemView.findViewById(R.id.tv_des);
        }
    }
}
