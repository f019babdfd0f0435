/*
 * Lays out three equal-width picker wheels in a row and gives access to each wheel, its data and
 * its current position. Each wheel records on touch-down that it is the last one touched and which
 * position it held, so a caller that refuses the resulting choice can read getLastScollView and
 * getLastSelectedPos and set that wheel back.
 */
package com.zaldeto.baselib.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaldeto.baselib.widget.wheel.wheelview.WheelView;

import java.util.List;

/**
 * Three picker wheels side by side (a date, or a time of day). It remembers which wheel was
 * turned last and where that wheel stood before, so a refused choice can be put back.
 */
public class WheelThreeView extends LinearLayout {
    private final WheelView wv1;
    private final WheelView wv2;
    private final WheelView wv3;
    /**
     * Starts as wv1 so the getter never returns null before any touch; lastSelectedPos starts at
     * 0.
     */
    private WheelView lastScrollView;
    private int lastSelectedPos;

    public WheelThreeView(Context context) {
        this(context, null);
    }

    public WheelThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        wv1 = addWheel(context);
        wv2 = addWheel(context);
        wv3 = addWheel(context);
        lastScrollView = wv1;
    }

    private WheelView addWheel(Context context) {
        final WheelView wheel = new WheelView(context) {
            @Override
            public boolean onTouchEvent(android.view.MotionEvent event) {
                // Recorded on touch-down, before the wheel moves, so the saved position is the one
                // from before the turn; the event still goes on to the wheel.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    lastScrollView = this;
                    lastSelectedPos = getCurrentPosition();
                }
                return super.onTouchEvent(event);
            }
        };
        // Width 0 with weight 1 gives each wheel a third of the row.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public WheelView getWv1() {
        return wv1;
    }

    public WheelView getWv2() {
        return wv2;
    }

    public WheelView getWv3() {
        return wv3;
    }

    public void setWheelSize(int size) {
        wv1.setWheelSize(size);
        wv2.setWheelSize(size);
        wv3.setWheelSize(size);
    }

    /** Row height in dp. */
    public void setItemHeight(int dp) {
        // dp to px by screen density, rounded, e.g. 40 dp at density 2.0 gives 80 px.
        int px = Math.round(dp * getResources().getDisplayMetrics().density);
        wv1.setItemHeightPx(px);
        wv2.setItemHeightPx(px);
        wv3.setItemHeightPx(px);
    }

    public void setData(int index1, List<String> items1, int index2, List<String> items2,
            int index3, List<String> items3) {
        // Each wheel gets its list before its selection, so each index is read against the new
        // data.
        wv1.setWheelData(items1);
        wv1.setSelection(index1);
        wv2.setWheelData(items2);
        wv2.setSelection(index2);
        wv3.setWheelData(items3);
        wv3.setSelection(index3);
    }

    public int getSelectedPos1() {
        return wv1.getCurrentPosition();
    }

    public int getSelectedPos2() {
        return wv2.getCurrentPosition();
    }

    public int getSelectedPos3() {
        return wv3.getCurrentPosition();
    }

    /** The wheel the user turned last. */
    public WheelView getLastScollView() {
        return lastScrollView;
    }

    /** Where that wheel stood before it was turned. */
    public int getLastSelectedPos() {
        return lastSelectedPos;
    }
}
