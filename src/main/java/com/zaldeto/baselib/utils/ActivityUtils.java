/*
 * Guards activity work behind one liveness check and reports whether the app's process is in the
 * foreground. Every activity state query, isAlive included, delegates to isActivityFinished, so
 * all of them return true for a null, finishing or destroyed activity. startActivity uses the same
 * check before launching, and isInBackground scans the running processes for the one named after
 * the package.
 */
package com.zaldeto.baselib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Activity state checks and plain starts.
 */
public class ActivityUtils {

    /** True when the activity is null, finishing or destroyed, so no UI work should touch it. */
    public static boolean isActivityFinished(Activity activity) {
        // Null is tested first so the other calls never run on a null reference; isDestroyed needs
        // API 17.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActivityFinishing(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isDestroyed(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActivityInvalid(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActivityGone(Activity activity) {
        return isActivityFinished(activity);
    }

    /** True when the activity is gone, like isActivityFinished. */
    public static boolean isAlive(Activity activity) {
        return isActivityFinished(activity);
    }

    public static void startActivity(Activity activity, Class<? extends Activity> target) {
        // A gone activity makes this a silent no-op instead of a launch from a dead context.
        if (!isActivityFinished(activity)) {
            activity.startActivity(new Intent(activity, target));
        }
    }

    public static void openActivity(Activity activity, Class<? extends Activity> target) {
        startActivity(activity, target);
    }

    /** True when none of this app's processes is in the foreground. */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        // With no ActivityManager or no process list, the app counts as backgrounded.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only a process whose name equals the package name is checked; if none matches, the
            // loop ends and the result is true.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
