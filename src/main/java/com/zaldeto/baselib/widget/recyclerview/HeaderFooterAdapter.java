/*
 * Wraps a subclass's item list with header and footer views: positions below the header count are
 * headers, then come the real items, then the footers. Header and footer views are stored in
 * sparse arrays keyed by their own view types. onCreateViewHolder recognises such a type and wraps
 * the stored view, while every other type and header-shifted position goes to the abstract
 * real-item methods. On grid and staggered layouts the fixed views span the full row.
 */
package com.zaldeto.baselib.widget.recyclerview;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 添加边界处理的适配器
 */
abstract public class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Headers take view types from 100000 upward and footers from 200000 upward.
     * getRealItemViewType must not return a key in use, because onCreateViewHolder checks the
     * header and footer arrays first.
     */
    private static final int HEADER_VIEW_TYPE_BASE = 100000;
    private static final int FOOTER_VIEW_TYPE_BASE = 200000;

    /**
     * SparseArrayCompat keeps its keys sorted, so index order is key order, and that is also
     * display order.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private Context context;

    public HeaderFooterAdapter(Context c){
        context = c;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type found in either array gets a holder around the stored view itself; nothing is
        // inflated.
        if (headerViews.get(viewType) != null) {
            return (VH) new FixedViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return (VH) new FixedViewHolder(footerViews.get(viewType));
        } else {
            return onCreateRealViewHolder(parent, viewType);
        }
    }


    /**
     * 获取view的种类
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // The header at position i gets the i-th smallest key: with keys 100000 and 100001,
            // position 1 gives 100001.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // With 2 headers and 10 real items, position 12 is footer index 0.
            return footerViews.keyAt(position - getHeaderCount() - getRealItemCount());
        } else {
            // 减去Headers的数目
            return getRealItemViewType(position - getHeaderCount());
        }
    }


    /**
     * 分割HeaderFooter与正式Item
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Fixed views have nothing to bind, and real items are bound with the header count
        // subtracted.
        if (isHeaderPosition(position)) {
            return;
        } else if (isFooterPosition(position)) {
            return;
        }
        onBindRealViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getRealItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // The existing span lookup is wrapped so header and footer types take the whole row. Other
        // positions defer to the old lookup, or to 1 if there was none. Only a GridLayoutManager
        // present at attach time gets this.
        if (layoutManager instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Set the span of headers and footers to span count
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return (headerViews.get(type) != null) ? gridLayoutManager.getSpanCount() : ((footerViews.get(type) != null) ?
                            gridLayoutManager.getSpanCount() : (spanSizeLookup != null) ? spanSizeLookup.getSpanSize(position) : 1);
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }


    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Staggered grids get full-span headers and footers through their layout params, set when
        // the view attaches, based on its layout position.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Every position past the real items counts as a footer.
        return position >= getHeaderCount() + getRealItemCount();
    }


    /*插入头部元素*/
    void addHeaderView(View v){
        // The key is one past the largest key in use, or the base when empty. With only two headers
        // ever added the next key is 100002.
        headerViews.put(headerViews.size() == 0 ? HEADER_VIEW_TYPE_BASE : headerViews.keyAt(headerViews.size() - 1) + 1, v);
    }

    /*插入底部尾部元素*/
    void addFooterView(View v) {
        // Keys are handed out as for headers, from 200000, and removing the largest key lets the
        // next add reuse it. After 200000 and 200001, removing 200001 makes the next footer 200001
        // again.
        footerViews.put(footerViews.size() == 0 ? FOOTER_VIEW_TYPE_BASE : footerViews.keyAt(footerViews.size() - 1) + 1, v);
    }

    /**
     * 移除对应header的view
     */
    void removeHeaderView(View view){
        if (getHeaderCount() == 0){
            return;
        }
        // The last header position yields the largest header key. The loop walks keys down to the
        // base, skips gaps left by earlier removals, and removes the first entry that is the same
        // object as view.
        int viewType = getItemViewType(getHeaderCount() -1);
        if (viewType < HEADER_VIEW_TYPE_BASE){
            return;
        }
        while (viewType >= HEADER_VIEW_TYPE_BASE){
            View curView = headerViews.get(viewType);
            if (curView != null && curView == view){
                headerViews.remove(viewType);
                return;
            }
            viewType--;
        }
    }

    /**
     * 是否包含对应header的view
     */
    boolean containsHeaderView(View view){
        if (getHeaderCount() == 0){
            return false;
        }
        // Same downward walk as removeHeaderView, matching by identity without removing.
        int viewType = getItemViewType(getHeaderCount() -1);
        if (viewType < HEADER_VIEW_TYPE_BASE){
            return false;
        }
        while (viewType >= HEADER_VIEW_TYPE_BASE){
            View curView = headerViews.get(viewType);
            if (curView != null && curView == view){
                return true;
            }
            viewType--;
        }
        return false;
    }


    /**
     * 移除对应footer的view
     */
    void removeFooterView(View v){
        if (getFooterCount() == 0){
            return;
        }
        // The last adapter position is the last footer, so this yields the largest footer key.
        int viewType = getItemViewType(getItemCount() -1);
        if (viewType < FOOTER_VIEW_TYPE_BASE){
            return;
        }
        while (viewType >=FOOTER_VIEW_TYPE_BASE){
            View curView = footerViews.get(viewType);
            if (curView != null && curView == v){
                footerViews.remove(viewType);
                break;
            }
            viewType--;
        }
    }


    int getHeaderCount() {
        return headerViews.size();
    }

    int getFooterCount() {
        return footerViews.size();
    }

    /**
     * Number of items between headers and footers, used for every position split.
     */
    public abstract int getRealItemCount();

    /**
     * position is counted from the first real item, with headers already subtracted.
     */
    public abstract int getRealItemViewType(int position);

    public abstract VH onCreateRealViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRealViewHolder(VH holder, int position);


    /**
     * 头部尾部差异化处理的viewholder
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

}
