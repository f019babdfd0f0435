package com.zaldeto.baselib.widget.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;

/**
 * A list with pull-to-refresh and load-more: pulling down calls the OnRefreshListener; scrolling
 * to the last row calls the OnLoadMoreListener once, until finishLoadMore reports the page back.
 * The footer row shows "loading" while a page loads and the full text when nothing is left.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private final VerticalRecyclerView recyclerView;
    private final TextView footer;
    private OnLoadMoreListener loadMoreListener;
    private OnInterruptDataRequestListener interruptListener;
    private boolean loadMoreEnable = true;
    private boolean loadingMore;
    private boolean noMoreData;
    private String fullText;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new VerticalRecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = DeviceUtils4.dipToPx(context, 12);
        footer.setPadding(padding, padding, padding, padding);
        fullText = context.getString(R.string.refreshlayout_loadmore_full);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && isAtLastRow()) {
                    startLoadMore();
                }
            }
        });
    }

    private boolean isAtLastRow() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter != null && adapter.getItemCount() > 0
                && recyclerView.getLayoutManager().findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    private void startLoadMore() {
        if (!loadMoreEnable || loadingMore || noMoreData || isRefreshing() || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        footer.setText(R.string.refreshlayout_loading);
        footer.setVisibility(VISIBLE);
        if (interruptListener != null) {
            interruptListener.onInterruptStart();
        }
        loadMoreListener.onLoadMore();
    }

    public VerticalRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(HeaderFooterAdapter adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.addFootView(footer);
        footer.setVisibility(GONE);
    }

    public void addHeaderView(android.view.View view) {
        recyclerView.addHeaderView(view);
    }

    public void removeHeaderView(android.view.View view) {
        recyclerView.removeHeaderView(view);
    }

    public void setOnItemClickListener(VerticalRecyclerView.OnItemClickListener listener) {
        recyclerView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(VerticalRecyclerView.OnItemLongClickListener listener) {
        recyclerView.setOnItemLongClickListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setInterruptDateRequestListener(OnInterruptDataRequestListener listener) {
        this.interruptListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    /** Pulling down refreshes only while enabled. */
    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setProgressColor(int color) {
        setColorSchemeColors(color);
    }

    /** The footer text shown once no page is left. */
    public void setLoadmoreFullText(String text) {
        this.fullText = text;
        if (noMoreData) {
            footer.setText(text);
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
        if (interruptListener != null) {
            interruptListener.onInterruptEnd();
        }
    }

    /**
     * Ends a page load. noMoreData stops further loads (until a later call clears it) and shows the
     * full text; a failed load hides the footer so scrolling can try again.
     */
    public void finishLoadMore(boolean success, boolean noMoreData) {
        loadingMore = false;
        this.noMoreData = noMoreData;
        if (noMoreData) {
            footer.setText(fullText);
            footer.setVisibility(VISIBLE);
        } else {
            footer.setVisibility(GONE);
        }
        if (interruptListener != null) {
            interruptListener.onInterruptEnd();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Told when a refresh or page load starts and ends, e.g. to hold other requests meanwhile. */
    public interface OnInterruptDataRequestListener {
        void onInterruptStart();

        void onInterruptEnd();
    }
}
