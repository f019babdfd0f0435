/*
 * Shows one picture that starts fitted to the view and is then moved by an image matrix. Each
 * touch event goes to three detectors: pinches, two-finger turns, and taps, long presses, double
 * taps and drags. The first pinch or turn copies the fitted matrix and switches to MATRIX scale
 * type. From then on every gesture adds to that matrix. reset() switches back to FIT_CENTER, and
 * the next gesture starts again from the fitted picture.
 */
package com.zaldeto.reader.common.ui.commonview.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture view of the big-picture browser: the picture starts fitted to the view; two fingers
 * zoom (1x to 4x) and turn it, one finger moves it, a double tap or reset() fits it again. Taps
 * and long presses still reach the click listeners.
 */
public class PhotoView extends ImageView implements ScaleListener {

    /**
     * The upper bound of scale; the lower bound is 1, the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final RotateGestureDetector rotateDetector;
    private final GestureDetector gestureDetector;
    /**
     * The zoom reached by pinches alone, relative to the fitted picture; turns and drags leave it
     * unchanged.
     */
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps this step so that scale * factor stays within 1 and MAX_SCALE. At scale 3
                // a pinch factor of 2 becomes 4/3, giving 4. At scale 1.5 a factor of 0.5 becomes
                // 2/3, giving 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                toMatrixMode();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(this);
        // Taps and long presses are handled here and passed on through performClick and
        // performLongClick, because onTouchEvent takes every event itself.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                reset();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The picture can be dragged only while zoomed in, so at the fitted size it stays
                // put even after a turn.
                if (scale > 1f) {
                    // The scroll distances are the previous position minus the current one, so
                    // they are negated to move the picture with the finger.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /** Turns the picture by the angle two fingers turned (degrees). */
    @Override
    public void onRotate(float angle, float focusX, float focusY) {
        // The rotate detector was created with this view and calls back here.
        toMatrixMode();
        matrix.postRotate(angle, focusX, focusY);
        setImageMatrix(matrix);
    }

    /**
     * Copies the matrix the current scale type produced before switching, so the first gesture
     * starts from the fitted picture rather than from the identity matrix.
     */
    private void toMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    /** Fits the picture to the view again. */
    public void reset() {
        scale = 1f;
        // Clearing the matrix and the scale makes the next gesture copy the fitted matrix again
        // through toMatrixMode.
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to all three detectors, so a pinch, a turn and a drag can act on the
        // same gesture.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }
}
