/*
 * Extends the post holder with a NoScrollingGridView for posts that show several photos. The grid
 * is looked up after PostViewHolder has found the shared post widgets.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;

public class GridPhotoPostViewHolder extends PostViewHolder {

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
