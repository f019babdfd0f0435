/*
 * Small view and app helpers: a shared click debounce, two ways to render a view into a Bitmap,
 * and a foreground check. captureView draws a view at its current on-screen size. getViewCache
 * measures and lays out the view itself at its wanted size before reading its drawing cache.
 */
package com.zaldeto.baselib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.List;

public class ViewUtils {

    private static long lastClickTime;
    private static final long FAST_CLICK_GAP = 500;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // lastClickTime is shared by every caller and changes only when a click is accepted, so
        // the 500 ms window counts from the last accepted click. For example, if a click is
        // accepted at 1000, a click at 1300 is rejected and one at 1600 is accepted. A clock that
        // moved backwards is treated as not fast.
        if (time >= lastClickTime && time - lastClickTime < FAST_CLICK_GAP) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 获取view的截图
     *
     * @param view view
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;

        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // A view with zero width or height returns null. ARGB_4444 is tried first and RGB_565
            // if that returned null, and a failure while drawing also returns null.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            }
            if (bitmap != null) {
                try {
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return bitmap;
    }

    /**
     * 判断手机前台是否运行本应用
     */
    public static boolean isAppForeground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = ctx.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name and whose importance is foreground
            // counts.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap getViewCache(View v) {
        Bitmap cacheBitmap = null;

        if (null == v) {

        } else {
            v.setDrawingCacheEnabled(true);
            // 测量View大小
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // 设置View大小
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

            // 完全绘制View
            v.buildDrawingCache();
            Bitmap drawingCache = v.getDrawingCache();
            if (drawingCache != null) {
                cacheBitmap = Bitmap.createBitmap(drawingCache);
            }
            // The drawing cache is turned off again after the copy is made. A null view or a
            // missing cache returns null.
            v.setDrawingCacheEnabled(false);
        }
        return cacheBitmap;
    }
}
