/*
 * Shows and hides one app-wide mask overlay through static state shared by every caller, where a
 * non-null overlayView is what marks the overlay as shown. showOverlay creates or reuses a
 * NightMaskPopup, shows it, keeps its mask view and fades that view in. dismissOverlay hides the
 * popup and drops both references. fadeOutOverlay fades the view out and calls dismissOverlay when
 * the animation ends. getScreenX and getScreenY are separate helpers for a view's position on
 * screen.
 */
package com.zaldeto.reader.common.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;

/**
 * 遮罩层.
 * 
 */
public class OverlayHelper {
    /**
     * Set only between a showOverlay that obtained a mask view and the next dismissOverlay;
     * showOverlay returns early while it is set, so repeated calls do not stack popups.
     */
    private static View overlayView;
    private static NightMaskPopup maskPopup;

    /**
     * 显示遮罩层.
     */
    public static void showOverlay() {
        if (null != overlayView) {
            return;
        }

        if (null == maskPopup) {
            maskPopup = new NightMaskPopup();
        }
        maskPopup.onShow();

        if (null == overlayView) {
            // If getMaskView returns null, the overlay stays marked as not shown, so the next
            // showOverlay call reuses maskPopup and calls show again.
            overlayView = maskPopup.getMaskView();
        }

        if (overlayView != null) {
            Animation fadeInAnimation =
                AnimationUtils.loadAnimation(ZaldeToApplication.getAppContext(), R.anim.fade_in_1000);
            overlayView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * 隐藏遮罩层.
     */
    public static void dismissOverlay() {
        if (overlayView != null) {
            if (null != maskPopup) {
                maskPopup.onHide();
            }

            overlayView = null;
            // maskPopup is dropped, so the next showOverlay creates a new NightMaskPopup.
            maskPopup = null;
        }
    }

    /**
     * Fade out动画后,隐藏遮罩层.
     */
    public static void fadeOutOverlay() {
        if (overlayView != null) {
            Animation fadeOutAnimation =
                AnimationUtils.loadAnimation(ZaldeToApplication.getAppContext(), R.anim.fade_out_1000);
            overlayView.startAnimation(fadeOutAnimation);
            // The end callback routes into dismissOverlay, which does nothing if overlayView was
            // already cleared in the meantime, so an earlier dismiss followed by this callback is
            // harmless.
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissOverlay();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }
            });
        }
    }

    /**
     * Reads index 1 of the pair filled by getLocationOnScreen, which is the screen Y; getScreenX
     * reads index 0 of the same pair, the screen X.
     */
    public static int getScreenY(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position[1];
    }

    public static int getScreenX(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position[0];
    }
}
