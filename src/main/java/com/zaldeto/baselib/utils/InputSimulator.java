/*
 * Simulates input: a back key press sent through Instrumentation on a new thread, and a tap made
 * of a down and an up MotionEvent delivered to one view on its UI thread.
 */
package com.zaldeto.baselib.utils;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class InputSimulator {

    /**
     * 模拟返回键
     *
     */
    public static void sendBackKey() {
        // Instrumentation's synchronous send refuses to run on the main thread, so each call
        // starts a fresh thread.
        BackKeyThread backKeyThread = new BackKeyThread();
        backKeyThread.start();
    }

    private static class BackKeyThread extends Thread {
        @Override
        public void run() {
            Instrumentation inst = new Instrumentation();
            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
        }
    }

    public static void simulateTap(View view, float x, float y) {
        view.post(new TapRunnable(view, x, y));
    }

    private static class TapRunnable implements Runnable {
        private final View view;
        private float x;
        private float y;

        TapRunnable(View view, float x, float y) {
            this.view = view;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime,
                    MotionEvent.ACTION_DOWN, x, y, 0);

            // Events go straight to onTouchEvent, skipping dispatchTouchEvent and any parent, and
            // x and y are in the view's own coordinates. The up event is stamped 100 ms later, and
            // both events are recycled after dispatch.
            view.onTouchEvent(downEvent);

            eventTime += 100;
            MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime,
                    MotionEvent.ACTION_UP, x, y, 0);
            view.onTouchEvent(upEvent);

            downEvent.recycle();
            upEvent.recycle();
        }
    }
}
