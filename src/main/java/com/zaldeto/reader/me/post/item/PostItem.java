/*
 * Base for one kind of post row. It keeps the view type it was built for and the list adapter it
 * belongs to, and leaves layout inflation to subclasses. bindView is empty here, so overrides can
 * always call it first. The adapter is null until setAdapter is called.
 */
package com.zaldeto.reader.me.post.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.me.adapter.post.holder.BasePostViewHolder;
import com.zaldeto.reader.me.mapping.post.PersonPost;

public abstract class PostItem {

    protected int viewType = 0;
    /**
     * Shared with subclasses, which cast it to PostAdapter for display mode and the post list.
     */
    protected HeaderFooterAdapter<BasePostViewHolder> adapter;

    public PostItem(int viewType) {
        super();
        this.viewType = viewType;
    }

    public abstract BasePostViewHolder createViewHolder(
            LayoutInflater layoutInflater, ViewGroup parent);

    public void bindView(Activity activity, BasePostViewHolder itemViewHolder, PersonPost dataBean,
                         int position) {

    }

    public void setAdapter(HeaderFooterAdapter<BasePostViewHolder> adapter) {
        this.adapter = adapter;
    }

    public int getViewType() {
        return viewType;
    }
}
