/*
 * Common RecyclerView row holder base; it only passes the row view upward.
 */
package com.zaldeto.reader.me.feed.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
