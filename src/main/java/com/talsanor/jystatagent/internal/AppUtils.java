/*
 * Reads app and device details for stat reports: a short class name from a Context, the channel
 * from manifest meta-data, and the version code and name from PackageInfo. Model and device id are
 * delegated to the baselib device helpers. Channel and package info are cached in static fields
 * after the first successful lookup.
 */
package com.talsanor.jystatagent.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DeviceUtils2;
import com.zaldeto.baselib.utils.DeviceUtils3;

/**
 * 获取APP ID、版本号、渠道号等信息
 *
 */
public class AppUtils {

    private static final String TAG = "Utils";
    private static PackageInfo cachedPackageInfo = null;
    private static String cachedChannel = "";

    public static String getContextName(Context context) {
        String name = "";
        if (context != null) {
            String context_name = context.toString();
            // Takes the text between the last dot and the first '@' of Context.toString, so
            // "com.example.ui.MainActivity@4f2a" gives "MainActivity". The string needs an '@'
            // after its last dot, otherwise substring throws.
            name = context_name.substring(context_name.lastIndexOf(".") + 1, context_name.indexOf("@"));
        }
        return name;
    }

    public static String getChannel(Context context) {
        // Only a non-empty channel is cached. When the key is missing or the lookup fails, every
        // call queries PackageManager again and returns an empty string.
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        ApplicationInfo applicationInfo = null;
        String channel = "";
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        if (applicationInfo == null) {
            StatLogger.error(TAG, "initMetaData error: appInfo is null");
            return channel;
        }

        if (applicationInfo.metaData == null) {
            StatLogger.error(TAG, "initMetaData error: appInfo.metaData is null");
            return channel;
        }

        Bundle bundle = applicationInfo.metaData;
        if (bundle.containsKey("APP_CHANNEL")) {
            cachedChannel = bundle.getString("APP_CHANNEL");
            channel = cachedChannel;
        }

        return channel;
    }

    public static String getVersionCode(Context appCtx) {
        String result = "";
        // Version code and name share cachedPackageInfo, so whichever is asked for first fills it
        // for both. A failed lookup leaves it null, returns an empty string, and the next call
        // tries again.
        if (cachedPackageInfo != null) {
            result = String.valueOf(cachedPackageInfo.versionCode);
        } else if (appCtx != null) {
            try {
                cachedPackageInfo = appCtx.getPackageManager().getPackageInfo(
                        appCtx.getPackageName(), 0);
                result = String.valueOf(cachedPackageInfo.versionCode);
            } catch (Exception ex) {
                ex.printStackTrace();
                StatLogger.error(TAG, "getVersionCode error: " + ex.getMessage());
            }
        } else {
            StatLogger.error(TAG, "getVersionCode error: Application context is null");
        }
        return result;
    }


    public static String getVersionName(Context appCtx) {
        String result = "";
        if (cachedPackageInfo != null) {
            // String.valueOf turns a null versionName into the text "null", not an empty string.
            result =  String.valueOf(cachedPackageInfo.versionName);
        } else if (appCtx != null) {
            try {
                cachedPackageInfo = appCtx.getPackageManager().getPackageInfo(appCtx.getPackageName(), 0);
                result = String.valueOf(cachedPackageInfo.versionName);
            } catch (Exception ex) {
                ex.printStackTrace();
                StatLogger.error(TAG, "getVersionName error: " + ex.getMessage());
            }
        } else {
            StatLogger.error(TAG, "getVersionName error: Application context is null");
        }
        return result;
    }

    public static String getModel(){
        return DeviceUtils3.getModel();
    }

    public static String getDeviceId(Context context){
        return DeviceUtils2.getDeviceId(context);
    }
}
