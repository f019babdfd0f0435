/*
 * Changes the status bar colour, visibility, icon shade and immersive mode of a dialog's own
 * window. Each method does nothing when the dialog has no window. setImmersive replaces the whole
 * system UI visibility, so it drops the layout flags from setupDialog and the light-icon bit.
 */
package com.zaldeto.baselib.utils.statusbar;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar looks for full-screen dialogs.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Dialog dialog, int color) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Fullscreen hides the bar, so it is cleared here for the colour to show; this undoes
            // hideStatusBar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The window paints the status bar background itself only with this flag set, and
            // setStatusBarColor depends on that.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Lets the dialog draw behind a transparent status bar. */
    public static void setupDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // These layout flags let content extend under the status bar and keep insets steady
            // while bars show and hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public static void hideStatusBar(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Dark status bar icons on a light background, or light icons when false. */
    public static void setLightStatusBar(Dialog dialog, boolean light) {
        Window window = dialog.getWindow();
        // The light-icon flag exists from API 23 on; below that this call changes nothing.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light bit is changed, so other visibility flags already set are kept.
            int flags = decor.getSystemUiVisibility();
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Hides the status and navigation bars until the user swipes them back, or shows them. */
    public static void setImmersive(Dialog dialog, boolean immersive) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Both branches set the visibility outright rather than adding to it.
            window.getDecorView().setSystemUiVisibility(immersive
                    ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
