/*
 * Adds a non-scrolling grid of books to the title row holder, looked up once at construction so
 * binding needs no further view search.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;

public class BooksGridViewHolder extends TitleViewHolder {
    public NoScrollingGridView booksGrid;

    public BooksGridViewHolder(View itemView) {
        super(itemView);
        booksGrid = (NoScrollingGridView) itemView.findViewById(R.id.gv_books);
    }

}
