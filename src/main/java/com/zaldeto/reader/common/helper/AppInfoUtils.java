/*
 * Reads app metadata for the rest of the app. Channel and version name are delegated to AppUtils,
 * while version code, display version name and update state come from PackageManager.
 * getVersionCode and isUpdatedUser share the static packageInfo cache, so a call to isUpdatedUser
 * replaces what getVersionCode later reads. Failures are logged and turned into default values
 * rather than thrown.
 */
package com.zaldeto.reader.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.jystatagent.internal.AppUtils;

public class AppInfoUtils {

    private static final String TAG = "AppInforUtils";
    /**
     * Cached PackageInfo. The first successful getVersionCode fills it, and each isUpdatedUser
     * call replaces it.
     */
    private static PackageInfo packageInfo = null;

    public static String getChannel(Context context) {
        return AppUtils.getChannel(context);
    }

    /**
     * Returns versionCode from the cached PackageInfo when there is one; otherwise it looks
     * PackageInfo up once and keeps it. Returns 0 for a null context or when the lookup throws.
     */
    public static int getVersionCode(Context paramContext) {
        int versionCode = 0;

        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        } else {
            if (paramContext != null) {
                try {
                    packageInfo = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "getVersionCode error: " + e.getMessage());
                }
            } else {
                DebugLog.error(TAG, "getVersionCode error: context is null");
            }
        }

        return versionCode;
    }

    public static String getVersionName(Context paramContext) {
        return AppUtils.getVersionName(paramContext);
    }

    private static String displayVersionName = null;

    /**
     * Returns the application's manifest meta-data string APP_DISPLAY_VERSIONNAME. Returns an
     * empty string when the context is null, the key is missing or the lookup throws.
     */
    public static String getDisplayVersionName(Context paramContext) {
        if (!TextUtils.isEmpty(displayVersionName)) {
            return displayVersionName;
        }

        if (paramContext == null) {
            return "";
        }
        try {
            // GET_META_DATA is required here; without it, metaData is not populated.
            ApplicationInfo app = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                if (app.metaData.containsKey("APP_DISPLAY_VERSIONNAME")) {
                    return app.metaData.getString("APP_DISPLAY_VERSIONNAME");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    public static boolean isJingyuApp(Context context) {

        // True only when the package name equals this exact id. Requires a non-null context.
        return (context.getPackageName().equals("com.ihuayue.jingyu"));
    }

    public static boolean isLoginModeEnabled(Activity activity) {
        // This app offers its login modes: MyInfoActivity shows their row without a check.
        return true;
    }

    /**
     * Reports whether the app was updated after install: false only when lastUpdateTime equals
     * firstInstallTime. Defaults to true on a null context or a failed lookup, and overwrites the
     * shared packageInfo cache either way.
     */
    public static boolean isUpdatedUser(Context paramContext) {
        boolean result = true;
        if (paramContext != null) {
            try {
                packageInfo = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0);
                if (packageInfo.lastUpdateTime == packageInfo.firstInstallTime) {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "isUpdateUser error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "isUpdateUser error: Application context is null");
        }

        return result;
    }
}
