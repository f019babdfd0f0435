package com.zaldeto.reader.message.ui.childview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds the chat list and loads earlier messages when the list reaches its top: a refresh shows
 * the spinner above the list and asks the listener for the next page; the host stops it when the
 * page has arrived and tells whether more pages remain (setIsCloseTopAllowRefersh).
 */
public class PullDownRefreshView extends LinearLayout {

    private final ProgressBar topView;
    private CompletionListener listener;
    private boolean allowRefresh = true;
    private boolean refreshing = false;

    public PullDownRefreshView(Context context) {
        this(context, null);
    }

    public PullDownRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topView = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(topView, 0, params);
        topView.setVisibility(View.GONE);
    }

    /** Whether the spinner row is laid out at all. */
    public void setTopViewInitialize(boolean initialize) {
        topView.setVisibility(initialize && refreshing ? View.VISIBLE : View.GONE);
    }

    /** false once the oldest message is shown: no more pages are asked for. */
    public void setIsCloseTopAllowRefersh(boolean allow) {
        this.allowRefresh = allow;
    }

    public void setOnRefreshAdapterDataListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        refreshing = true;
        topView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        topView.setVisibility(View.GONE);
    }

    public void loadEarlierMessages() {
        if (allowRefresh && !refreshing) {
            startRefresh();
        }
    }
}
