/*
 * Base row holder for the bookstore lists: it finds the title and more text views once in its
 * constructor and exposes them through getters. Every other holder here calls this constructor
 * first, so each row type gets these two views along with its own.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView = null;
    private TextView moreView = null;

    public TitleViewHolder(View itemView) {
        super(itemView);
        // Any layout without tv_title or tv_more leaves the matching field null, so callers must
        // check the getters' results.
        titleView = ((TextView) itemView.findViewById(R.id.tv_title));
        moreView = ((TextView) itemView.findViewById(R.id.tv_more));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMoreView() {
        return moreView;
    }

}
