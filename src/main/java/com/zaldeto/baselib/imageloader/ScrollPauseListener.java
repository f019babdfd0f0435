/*
 * Scroll listener for an AbsListView that pauses image requests while the list moves and resumes
 * them once it stops. Pausing on touch scroll and on fling are chosen separately by two flags.
 * Every scroll event is then passed on to an optional wrapped listener, so this one can replace an
 * existing listener without losing it.
 */
package com.zaldeto.baselib.imageloader;

import android.content.Context;
import android.widget.AbsListView;

public class ScrollPauseListener implements AbsListView.OnScrollListener {

    /**
     * Passed to pause and resume. With the Glide strategy it selects the RequestManager, so it
     * should be the context the list's loads were started with.
     */
    private Context context;
    private ImageLoader imageLoader;
    private final boolean pauseOnTouchScroll;
    private final boolean pauseOnFling;

    /**
     * May be null, in which case events are only used for pausing and resuming.
     */
    private final AbsListView.OnScrollListener delegate;

    public ScrollPauseListener(Context context, ImageLoader imageLoader, boolean pauseOnTouchScroll, boolean pauseOnFling) {
        this(context, imageLoader, pauseOnTouchScroll, pauseOnFling, null);
    }

    public ScrollPauseListener(Context context, ImageLoader imageLoader, boolean pauseOnTouchScroll, boolean pauseOnFling,
                               AbsListView.OnScrollListener onScrollListener) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
        this.delegate = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle always resumes, even when nothing was paused. With pauseOnTouchScroll false and
        // pauseOnFling true, a drag keeps loading, a fling pauses, and the return to idle resumes.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                imageLoader.resumeRequests(context);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnTouchScroll) {
                    imageLoader.pauseRequests(context);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    imageLoader.pauseRequests(context);
                }
                break;
        }
        // Runs after the pause or resume, so the delegate sees the loader already in its new
        // state.
        if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll positions are only forwarded; they play no part in pausing.
        if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
