/*
 * A ScrollView that passes each change of its scroll position to one listener, giving only the
 * vertical offset.
 */
package com.zaldeto.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScrollView that reports its vertical scroll position as it changes.
 */
public class ScrollView extends android.widget.ScrollView {
    /**
     * Only one listener is held, and each set replaces the one before it.
     */
    private OnScrollListener onScrollListener;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new vertical offset t is passed on; the horizontal and old values are
            // dropped.
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int y);
    }
}
