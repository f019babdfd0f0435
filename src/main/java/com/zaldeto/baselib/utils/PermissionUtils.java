/*
 * Wraps the support-library permission calls. Checks compare checkSelfPermission with
 * PERMISSION_GRANTED, and every request overload funnels into requestPermissions, using
 * REQUEST_CODE_DEFAULT when no code is given. Requests return at once, and the answer arrives
 * later through the activity.
 */
package com.zaldeto.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests; the answer reaches the activity's
 * onRequestPermissionsResult, which hands it to the PermissionCallback the screen set.
 */
public class PermissionUtils {
    /**
     * Used by every overload without a requestCode, so their answers cannot be told apart by code.
     */
    public static final int REQUEST_CODE_DEFAULT = 1;

    /**
     * Same signature as the activity's result method, so its arguments can be passed straight
     * through.
     */
    public interface PermissionCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /** True when the permission is not granted yet and so has to be asked for. */
    public static boolean shouldRequestPermission(Activity activity, String permission) {
        return !hasPermission(activity, permission);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        // Per the platform: false before the first request and after the user chose not to be
        // asked again, true after a plain denial.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermission(Activity activity, String permission) {
        requestPermissions(activity, new String[]{permission}, REQUEST_CODE_DEFAULT);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions, REQUEST_CODE_DEFAULT);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Returns immediately; the answer comes back with the same requestCode, which the callback
        // uses to tell requests apart.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
