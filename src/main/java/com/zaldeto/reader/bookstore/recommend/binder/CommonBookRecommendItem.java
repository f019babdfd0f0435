/*
 * Binds a recommendation section that shows a single book. createViewHolder inflates the
 * common-book layout into a RecommendBookViewHolder, and bind passes the first entry of the
 * section's book list to that holder's own bind method.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.RecommendBookViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendBookData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

public class CommonBookRecommendItem extends RecommendItemBinder {

    public CommonBookRecommendItem(int type) {
        super(type);
    }

    @Override
    public TitleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecommendBookViewHolder viewHolder = null;
        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_rcd_common_book, parent, false);
            viewHolder = new RecommendBookViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bind(Context context, TitleViewHolder viewHolder, RecommendData data, int position) {
        super.bind(context, viewHolder, data, position);
        // A null or empty book list returns before any book is bound, which also keeps the get(0)
        // below from throwing.
        if (context == null || viewHolder == null || data == null || data.bookList == null || data.bookList.size() == 0) {
            return;
        }

        // Only the first book is shown, and any further entries in bookList are ignored.
        RecommendBookData book = data.bookList.get(0);
        RecommendBookViewHolder holder = (RecommendBookViewHolder) viewHolder;
        holder.bind(context, book);
    }
}
