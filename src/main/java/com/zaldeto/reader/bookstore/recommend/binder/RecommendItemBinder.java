/*
 * Base class for the recommendation card binders. Each subclass inflates its own holder in
 * createViewHolder and calls this bind first, which only copies data.title into the holder's title
 * view. The viewType passed to the constructor is returned unchanged by getViewType.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

public abstract class RecommendItemBinder {

    /**
     * The -1 is replaced in the constructor; every subclass shown passes its own value.
     */
    protected int viewType = -1;

    public RecommendItemBinder(int viewType) {
        this.viewType = viewType;
    }

    public abstract TitleViewHolder createViewHolder(LayoutInflater inflater,
            ViewGroup parent);

    public void bind(Context context, TitleViewHolder holder, RecommendData data,
            int position) {
        // Null arguments are ignored. An empty or null title leaves whatever text the view already
        // shows, including text from a recycled holder.
        if (context != null && holder != null && data != null) {
            TextView titleView = holder.getTitleView();
            if (titleView != null && !TextUtils.isEmpty(data.title)) {
                titleView.setText(data.title);
            }
        }
    }

    public int getViewType() {
        return viewType;
    }
}
