package com.zaldeto.baselib.widget.readview.pageturn;

import android.view.MotionEvent;

/**
 * In the delegates shown, only onPageTouchEvent is called, with the raw event, when the end of the
 * content is hit.
 */
public interface PageTouchListener {
    /**
     * 处理触摸
     */
    void onPageTouchEvent(MotionEvent event);

    void onPageTurnStart(boolean isNext);

    void onEdgeReached(boolean isNext);

    void onPageTurned(boolean isNext);
}
