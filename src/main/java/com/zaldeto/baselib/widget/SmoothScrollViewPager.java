/*
 * A ViewPager that posts a Runnable to the main-thread Handler to advance one page per interval
 * and wrap to the first page. The running flag records whether the loop is scheduled, and touches
 * reset its timer.
 */
package com.zaldeto.baselib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner ViewPager that moves to the next page every few seconds while auto scroll runs, and
 * holds still while the user touches it.
 */
public class SmoothScrollViewPager extends ViewPager {
    private static final long INTERVAL_MILLIS = 4000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScrollEnabled = true;
    /**
     * This guard stops a second Runnable from being posted, which would double the paging rate.
     */
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The page index wraps around: with 5 pages, page 4 moves to page 0, with smooth
                // scrolling.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // The Runnable posts itself again even when there is no adapter or only one page, so
            // the loop runs until stopAutoScroll removes it.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public SmoothScrollViewPager(Context context) {
        super(context);
    }

    public SmoothScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disabling stops the loop, but enabling again does not start it; startAutoScroll must be
     * called.
     */
    public void setAutoScrollEnabled(boolean enabled) {
        this.autoScrollEnabled = enabled;
        if (!enabled) {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (autoScrollEnabled && !running) {
            running = true;
            handler.postDelayed(next, INTERVAL_MILLIS);
        }
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(next);
    }

    /** Stops for now; startAutoScroll carries on. */
    public void pauseAutoScroll() {
        stopAutoScroll();
    }

    /**
     * This also removes every page change listener, not only the timer.
     */
    public void release() {
        stopAutoScroll();
        clearOnPageChangeListeners();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event while running cancels the pending page change. On ACTION_UP or
        // ACTION_CANCEL a full interval is posted again, so paging resumes 4 s after the finger
        // lifts.
        if (running) {
            handler.removeCallbacks(next);
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(next, INTERVAL_MILLIS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
