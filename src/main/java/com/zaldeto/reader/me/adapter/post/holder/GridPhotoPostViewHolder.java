/*
 * Adds a non-scrolling photo grid to the shared post row views. The superclass constructor looks
 * up the common views first, and this class then finds the grid in the same row.
 */
package com.zaldeto.reader.me.adapter.post.holder;

import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;

public class GridPhotoPostViewHolder extends PostViewHolder{
    private NoScrollingGridView photoGrid;

    public GridPhotoPostViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            photoGrid = (NoScrollingGridView) itemView.findViewById(R.id.gridView_Photos);
        }
    }

    public NoScrollingGridView getPhotoGrid() {
        return photoGrid;
    }
}
