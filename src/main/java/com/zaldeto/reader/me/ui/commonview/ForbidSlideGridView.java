/*
 * A GridView that swallows every move event at dispatch, so it cannot scroll, while down and up
 * events still reach it for taps.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * <p/>
 * 禁止滑动的GridView
 */
public class ForbidSlideGridView extends GridView{

    public ForbidSlideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_MOVE){
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
