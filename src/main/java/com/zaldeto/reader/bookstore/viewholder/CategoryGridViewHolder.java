/*
 * Adds a non-scrolling category grid to the title row holder, looked up once at construction so
 * binding needs no further view search.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;

public class CategoryGridViewHolder extends TitleViewHolder {
    public NoScrollingGridView categoryGrid;

    public CategoryGridViewHolder(View itemView) {
        super(itemView);
        categoryGrid = (NoScrollingGridView) itemView.findViewById(R.id.gv_category);
    }

}
