/*
 * A scroll listener that watches for the bottom of a list. On each downward scroll it finds the
 * highest visible item position, and it calls onLoadNextPage when that position is the adapter's
 * last one. It fires on every such scroll step while the end is showing, so a subclass that loads
 * pages must ignore calls while a load is running.
 */
package com.zaldeto.reader.me.callback;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Calls onLoadNextPage when a list scrolled down shows its last item.
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls count. Upward scrolls, and calls with no vertical move, return
        // here.
        if (dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            // With 20 items, a last visible position of 19 passes the check below.
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last visible position, and the largest one is the list's
            // bottom.
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        // For any other layout manager last stays -1, so the check passes only when the list has
        // no items.
        if (manager != null && last >= manager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * The list's end is shown; v is the list.
     */
    public void onLoadNextPage(View v) {
    }
}
