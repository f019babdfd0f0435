/*
 * A ViewPager with one flag that, while set, stops it from stealing or handling touches, so the
 * user cannot swipe. setCurrentItem is not affected.
 */
package com.zaldeto.baselib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be locked; pages can still be changed from code.
 */
public class LockableViewPager extends ViewPager {
    private boolean pagingLocked;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingLock(boolean locked) {
        this.pagingLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while locked the superclass never sees the event and cannot
        // start a drag.
        return !pagingLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked the event is reported as not consumed.
        return !pagingLocked && super.onTouchEvent(ev);
    }
}
