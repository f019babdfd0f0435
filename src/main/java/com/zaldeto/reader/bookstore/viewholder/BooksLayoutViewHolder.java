/*
 * Adds the lv_books linear layout to the title row holder, found once at construction so a binder
 * can fill it directly.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;

public class BooksLayoutViewHolder extends TitleViewHolder {
    public LinearLayout booksLayout;

    public BooksLayoutViewHolder(View itemView) {
        super(itemView);
        booksLayout = (LinearLayout) itemView.findViewById(R.id.lv_books);
    }

}
