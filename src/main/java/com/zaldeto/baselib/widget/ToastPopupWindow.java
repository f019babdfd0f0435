package com.zaldeto.baselib.widget;

import android.view.View;

/**
 * A toast-like popup across the top of the screen that stays for a given time and can take
 * clicks; state changes (shown, dismissed) go to the OnStateChangedListener.
 */
public class ToastPopupWindow extends FloatingPopup {
    public static final int STATE_DISMISSED = 0;
    public static final int STATE_SHOWN = 1;

    private OnStateChangedListener stateListener;

    public ToastPopupWindow(final Callback callback, View view, int animationStyle) {
        super(new PopupListener() {
            @Override
            public void onShow() {
                callback.show();
            }

            @Override
            public void onHide() {
                callback.onHide();
            }
        }, view, animationStyle);
        setFocusable(false);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.stateListener = listener;
        setListener(new CountdownListener() {
            @Override
            public void onTick(int tick) {
            }

            @Override
            public void onDismiss() {
                stateListener.onStateChanged(STATE_DISMISSED);
                stateListener.onDismiss();
            }
        });
    }

    /** Shows the popup for durationMillis. */
    public void show(int durationMillis) {
        boolean wasShowing = isShowing();
        show();
        if (!wasShowing && isShowing() && stateListener != null) {
            stateListener.onStateChanged(STATE_SHOWN);
        }
        dismissDelayed(durationMillis);
    }

    public void dismiss(long delayMillis) {
        dismissDelayed((int) delayMillis);
    }

    /** The owner's side: asked to show or hide the toast. */
    public interface Callback {
        void show();

        void onHide();
    }

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onDismiss();
    }
}
