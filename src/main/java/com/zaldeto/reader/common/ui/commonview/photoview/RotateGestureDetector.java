/*
 * Turns two-finger movement into rotation steps: it tracks the slope of the line through pointers
 * 0 and 1 and, on each move, reports the change of that line's angle in degrees, with the
 * pointers' midpoint, to a ScaleListener.
 */
package com.zaldeto.reader.common.ui.commonview.photoview;

import android.view.MotionEvent;

public class RotateGestureDetector {
    private ScaleListener listener;
    private float lastSlope;
    private float currentSlope;
    private float x0;
    private float y0;
    private float x1;
    private float y1;
    /**
     * atan gives angles in (-90, 90), so a line turning past vertical jumps by nearly 180.
     * Example: 80 to -85 gives -165, which is dropped.
     */
    private static final int MAX_ANGLE_DELTA = 120;

    public RotateGestureDetector(ScaleListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent e) {

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if(e.getPointerCount() == 2){
                    lastSlope = calculateSlope(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(e.getPointerCount() > 1){
                    currentSlope = calculateSlope(e);
                    // Example: slope 1 (45 degrees) moving to slope about 1.732 (60 degrees)
                    // reports 15.
                    double angle = Math.toDegrees(Math.atan(currentSlope)) -  Math.toDegrees(Math.atan(lastSlope));
                    if(Math.abs(angle) <= MAX_ANGLE_DELTA){
                        listener.onRotate((float) angle, (x1 + x0)/2, (y1 + y0)/2);
                    }
                    // The baseline advances even after a dropped step, so the next step is
                    // measured from the new line.
                    lastSlope = currentSlope;
                }
                break;
        }
    }

    /**
     * Also stores both pointer positions for the focus midpoint. Equal x values give an infinite
     * slope, which atan maps to 90 degrees.
     */
    private float calculateSlope(MotionEvent e) {
        x0 = e.getX(0);
        y0 = e.getY(0);
        x1 = e.getX(1);
        y1 = e.getY(1);
        return (y1 - y0) / (x1 - x0);
    }
}
