/*
 * A ScrollView that tells an optional listener when a scroll step moves farther than the system
 * touch slop. It intercepts a gesture only when the ScrollView itself would and the gesture
 * detector also reports a handled scroll.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Description: 可以监听用户滑动手势的ScrollView
 */
public class PubDynamicScrollView extends ScrollView {
    private Context context;
    private GestureDetector gestureDetector;
    private int touchSlop;

    private GestureOperateListener gestureListener;

    public interface GestureOperateListener {
        void onGestureOperate();
    }

    public PubDynamicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(this.context, new ScrollGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        boolean yScroll = super.onInterceptTouchEvent(ev);
        // The && skips the detector whenever the ScrollView declines, so the detector only sees
        // events that ScrollView would intercept.
        return yScroll && gestureDetector.onTouchEvent(ev);
    }

    public void setGestureOperateListener(GestureOperateListener listener) {
        this.gestureListener = listener;
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the movement since the previous scroll callback; e.g. 3
            // and 4 give 5, which notifies only above the slop. Below it, a mostly vertical step
            // still counts as handled.
            double distance = Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
            boolean isControl = false;
            if (distance > touchSlop) {
                isControl = true;
                if (gestureListener != null) {
                    gestureListener.onGestureOperate();
                }
            } else {
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    isControl = true;
                }
            }
            return isControl;
        }
    }
}
