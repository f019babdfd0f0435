/*
 * Title row holder with no extra views, for rows that need only the inherited title and more
 * views.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;

public class PlainViewHolder extends TitleViewHolder {

    public PlainViewHolder(View itemView) {
        super(itemView);
    }

}
