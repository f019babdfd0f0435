/*
 * Shared base for post row holders; it only passes the row view to RecyclerView.ViewHolder.
 */
package com.zaldeto.reader.me.adapter.post.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BasePostViewHolder extends RecyclerView.ViewHolder {
    public BasePostViewHolder(View itemView) {
        super(itemView);
    }
}
