package com.zaldeto.baselib.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaldeto.baselib.utils.DebugLog;

/**
 * A view floated above every screen of the app in its own window (a night mask over the whole
 * screen, or a toast-like bar at the top when an animation style is given). Its owner shows and
 * hides it; with the countdown on, the CountdownListener gets one tick a second while it shows.
 */
public class FloatingPopup {
    private static final String TAG = "FloatingPopup";
    private static final int TICK_MILLIS = 1000;

    private final View content;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private boolean countdownEnabled;
    private boolean showing;
    private int tick;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick++;
            if (listener != null) {
                listener.onTick(tick);
            }
            if (showing) {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    private final Runnable dismisser = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /** A popup covering the whole screen. */
    public FloatingPopup(PopupListener owner, View content) {
        this(owner, content, 0);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * A popup across the top of the screen, shown and hidden with the given animation style.
     * The owner is the object that shows and hides it through its PopupListener side.
     */
    public FloatingPopup(PopupListener owner, View content, int animationStyle) {
        this.content = content;
        Context context = content.getContext().getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.windowAnimations = animationStyle;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    /** A popup that is not focusable leaves key input to the screen underneath. */
    public void setFocusable(boolean focusable) {
        setFlag(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, !focusable);
    }

    /** Lets touches pass through the popup to the screen underneath. */
    public void setOutsideTouchable(boolean touchable) {
        setFlag(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, touchable);
    }

    /** Whether the popup itself takes touches. */
    public void setTouchable(boolean touchable) {
        setFlag(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, !touchable);
    }

    private void setFlag(int flag, boolean on) {
        params.flags = on ? params.flags | flag : params.flags & ~flag;
    }

    public void setCountdownEnabled(boolean enabled) {
        this.countdownEnabled = enabled;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        try {
            windowManager.addView(content, params);
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "show: " + e.getMessage());
            return;
        }
        showing = true;
        tick = 0;
        if (countdownEnabled) {
            handler.postDelayed(ticker, TICK_MILLIS);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(ticker);
        handler.removeCallbacks(dismisser);
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeView(content);
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "dismiss: " + e.getMessage());
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void dismissDelayed(int delayMillis) {
        handler.removeCallbacks(dismisser);
        handler.postDelayed(dismisser, delayMillis);
    }

    /** The owner's side: asked to show or hide the popup. */
    public interface PopupListener {
        void onShow();

        void onHide();
    }

    public interface CountdownListener {
        /** Seconds since the popup was shown, from 1. */
        void onTick(int tick);

        void onDismiss();
    }
}
