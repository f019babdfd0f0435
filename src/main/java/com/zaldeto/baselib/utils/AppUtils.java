/*
 * Static helpers that read the running app's label and package name through the application
 * context, and hide or show the soft keyboard through the input method service. The keyboard
 * helpers catch every Throwable and pass it to DebugLog instead of throwing.
 */
package com.zaldeto.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AppUtils {

    /**
     * 获取当前程序的名字
     *
     * @param context Context对象
     * @return String 当前程序的名字
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // Going through the application context makes the lookup use the app's own package and
            // label rather than anything tied to the passed Activity or Service; flag 0 requests
            // no optional extra data.
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getApplicationContext().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            DebugLog.printStackTraceIfDebug(e);
        }
        final String name = (String) packageManager.getApplicationLabel(applicationInfo);
        return name;
    }

    /**
     * 获取当前程序的包名
     *
     * @param context Context对象
     * @return String 当前程序的包名
     */
    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 隐藏键盘
     *
     * @param activity Activity对象
     */
    public static void hideKeyboard(Activity activity) {
        try {
            // The window token comes from whichever view holds focus; with nothing focused there
            // is no token to hide against, so the call is skipped.
            if (activity.getCurrentFocus() != null) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (final Throwable e) {
            DebugLog.printStackTraceIfDebug(e);
        }
    }

    /**
     * 显示键盘
     *
     * @param activity Activity对象
     */
    public static void showKeyboard(final Activity activity, EditText editText) {
        if (editText != null) {
            try {
                // Focus comes first, then the caret moves after the last character, so the
                // keyboard opens on this field and typing appends to the existing text; a null
                // field makes the whole method do nothing.
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } catch (final Throwable e) {
                DebugLog.printStackTraceIfDebug(e);
            }
        }
    }
}
