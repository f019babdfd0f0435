/*
 * Adds three clickable areas to the title row holder, found once at construction and exposed as
 * public fields so a binder can set them directly.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;

import com.zaldeto.reader.R;

public class RankFinishFreeViewHolder extends TitleViewHolder {
    public View hotRankView;
    public View finishView;
    public View freeView;

    public RankFinishFreeViewHolder(View itemView) {
        super(itemView);
        hotRankView = itemView.findViewById(R.id.rl_hot_rank);
        finishView = itemView.findViewById(R.id.rl_finish);
        freeView = itemView.findViewById(R.id.rl_free);
    }

}
