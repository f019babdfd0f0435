/*
 * Holds the area-name and selection text views of one list row, found once so an adapter can
 * rebind them each time the row is reused.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class AreaViewHolder extends RecyclerView.ViewHolder {

    public TextView areaName;
    public TextView isSelected;

    public AreaViewHolder(View itemView) {
        super(itemView);
        // Lookups run only when a row view is passed in.
        if (null != itemView) {
            areaName = (TextView) itemView.findViewById(R.id.tv_area_name);
            isSelected = (TextView) itemView.findViewById(R.id.tv_is_select);
        }
    }
}
