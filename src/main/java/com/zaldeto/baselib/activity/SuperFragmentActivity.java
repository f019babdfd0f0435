/*
 * Requests the title feature before the window is built and closes the screen on a rightward swipe
 * that starts at the left edge. The swipe is tracked in dispatchTouchEvent, which sees every touch
 * before any view does, with swipeStartX carrying the gesture's start from DOWN to UP.
 */
package com.zaldeto.baselib.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Root of the app's fragment screens (through BaseFragmentActivity). A screen closes when swiped
 * right from its left edge, unless it turns swipe-back off.
 */
public abstract class SuperFragmentActivity extends AppCompatActivity {
    /**
     * Width of the starting strip in dp; it is converted to pixels on each event.
     */
    private static final int EDGE_DP = 24;

    private boolean swipeBackEnabled = true;
    /**
     * -1 means no swipe is in progress.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because window features cannot be requested once the
        // window's content is set up.
        if (!hasTitleBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    /** Whether the window shows a title bar. */
    protected boolean hasTitleBar() {
        return true;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        this.swipeBackEnabled = enabled;
    }

    /** Shows the status bar, or hides it for a full-screen page. */
    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            float edge = EDGE_DP * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a DOWN inside the strip starts a swipe: at density 2 the strip is 48 px
                    // wide, so a DOWN at x 30 starts one and a DOWN at x 60 does not.
                    swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // The screen closes when the UP lands more than a third of the window width to
                    // the right: on a 1080 px window, a start at 20 needs an UP beyond 380.
                    if (swipeStartX >= 0 && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f) {
                        swipeStartX = -1;
                        finish();
                        // Returning true keeps the UP from reaching the views, so nothing under
                        // the finger is clicked as the screen closes.
                        return true;
                    }
                    swipeStartX = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeStartX = -1;
                    break;
                default:
                    break;
            }
        }
        // Moves and all other events pass on untouched, even during a swipe, so child views still
        // scroll while the gesture is tracked.
        return super.dispatchTouchEvent(ev);
    }
}
