/*
 * Converts dp and sp to pixels, measures the screen and its status and navigation bars, and reads
 * or sets brightness and the screen-off timeout. Several methods only forward to DeviceUtils2,
 * DeviceUtils3 or NetworkUtils. The navigation-bar check compares the display's real size with the
 * metrics the window reports. useContentHeight builds on shouldHideNavigation, and brightness is
 * set per window, leaving the system setting that getBrightness reads untouched.
 */
package com.zaldeto.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.zaldeto.baselib.BaseApplication;

/**
 * Screen, unit and device helpers.
 */
public class DeviceUtils4 {
    /**
     * The values getRomType returns.
     */
    public static final int ROM_OTHER = 0;
    public static final int ROM_MIUI = 1;
    public static final int ROM_EMUI = 2;

    public static int dipToPx(Context context, float dip) {
        // The cast truncates: at density 2.75, 10 dp is 27.5 and becomes 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics(context));
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to the system resources' display metrics.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils3.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtils3.getScreenHeight(context);
    }

    /** Width of the whole display, system bars included. */
    public static int getRealWidth(Context context) {
        return realSize(context).x;
    }

    /** Height of the whole display, system bars included. */
    public static int getRealHeight(Context context) {
        return realSize(context).y;
    }

    private static Point realSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize counts the area taken by system bars too; it needs API 17.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's own dimension resource by name; when it is missing, 24 dp is
        // used instead.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dipToPx(context, 24);
    }

    public static int getStatusBarHeightInt(Context context) {
        return getStatusBarHeight(context);
    }

    /** Whether the device shows an on-screen navigation bar. */
    public static boolean hasNavigationBarFlag(Activity activity) {
        Point real = realSize(activity);
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        // A real size larger than the reported metrics on either axis counts as a bar, e.g. a real
        // height of 1920 with 1794 reported gives true.
        return real.y > shown.heightPixels || real.x > shown.widthPixels;
    }

    /** Whether the reader hides the soft navigation bar in full screen: immersive mode exists from API 19. */
    public static boolean shouldHideNavigation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether page areas are measured from the content view rather than the whole screen: when a
     * soft navigation bar takes part of the screen (API 19+ and no hardware menu key).
     */
    public static boolean useContentHeight() {
        // Reads the hardware menu key through BaseApplication's context, so that context must
        // already be set.
        return shouldHideNavigation() && !ViewConfiguration.get(BaseApplication.getContext()).hasPermanentMenuKey();
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return DeviceUtils3.getModel();
    }

    public static String getBrand() {
        return DeviceUtils3.getBrand();
    }

    public static String getSystemVersion() {
        return DeviceUtils3.getOsVersion();
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils2.getDeviceId(context);
    }

    public static String getMacAddress() {
        return DeviceUtils3.getMacAddress(null);
    }

    public static String getLanguage(Context context) {
        return DeviceUtils3.getLanguage(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the false case.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** ROM_MIUI, ROM_EMUI or ROM_OTHER, from the maker. */
    public static int getRomType() {
        // Lowercasing makes the match case-insensitive; a null maker becomes empty and yields
        // ROM_OTHER.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("xiaomi")) {
            return ROM_MIUI;
        }
        if (maker.contains("huawei") || maker.contains("honor")) {
            return ROM_EMUI;
        }
        return ROM_OTHER;
    }

    /** The system brightness, 0..255. */
    public static int getBrightness(Activity activity) {
        // 125 is returned when the setting cannot be found.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /** Sets this window's brightness from a value of 0..255, as the system setting keeps it (128 is about half). */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamps to 1..255 before dividing, so the window never gets 0: 0 becomes 1/255, about
        // 0.004, and 128 about 0.5.
        lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /** Gives this window's brightness back to the system setting. */
    public static void resetBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }

    public static int getScreenOffTimeout(Context context) {
        // 60000 ms is returned when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
    }

    public static void setScreenOffTimeout(Context context, int timeout) {
        // Writing system settings needs the WRITE_SETTINGS permission; without it, the
        // SecurityException is logged and the timeout stays as it was.
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (SecurityException e) {
            DebugLog.error("DeviceUtils4", "setScreenOffTimeout: " + e.getMessage());
        }
    }
}
