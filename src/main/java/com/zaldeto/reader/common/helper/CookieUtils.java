/*
 * Writes session values and common request values as cookies for a web page URL, so pages loaded
 * in the SDK WebView get the same user and device parameters as HTTP calls. The last non-empty URL
 * is kept in a static field and reused when a later call passes an empty one.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.app.AppInfo;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

/**
 * 初始化cookies信息(u,s,userKey,channel,versionName,versionCode)
 */
public class CookieUtils {

    private static final String TAG = "CookieUtils";

    private static String url = null;

    /**
     * Does nothing until some call has supplied a non-empty URL. Any exception is swallowed,
     * leaving whatever cookies were already set.
     */
    public static void syncCookies(Context context, String mUrl) {
        if(!TextUtils.isEmpty(mUrl)){
            url = mUrl;
        }

        if(!TextUtils.isEmpty(url)){
            try {
                //添加用户信息
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                UserInfor userInfor = UserDataStore.getInstance().getUserInfor();

                DebugLog.debug(TAG, " u = " + (userInfor != null ? userInfor.u : null) + "    mUrl = " + url);
                // isLoggedIn guarantees here that userInfor is non-null and has a non-empty u.
                // Logged-out users get empty u and s values, which overwrite any earlier ones.
                if (UserAccountManager.getInstance().isLoggedIn()) {
                    cookieManager.setCookie(url, "u=" + userInfor.u);
                    cookieManager.setCookie(url, "s=" + userInfor.s);
                } else {
                    cookieManager.setCookie(url, "u=");
                    cookieManager.setCookie(url, "s=");
                }

                //添加统一公参
                cookieManager.setCookie(url, "userKey=" + AppInfo.getInstance().getUserKey());
                cookieManager.setCookie(url, "channel=" + AppInfo.getInstance().getChannel());
                cookieManager.setCookie(url, "versionName=" + AppInfo.getInstance().getVersionName());
                cookieManager.setCookie(url, "versionCode=" + AppInfo.getInstance().getVersionCode());
                cookieManager.setCookie(url, "osType=" + AppInfo.getInstance().getOsType());
                cookieManager.setAcceptCookie(true);
                // Persists the cookies so the WebView sees them.
                cookieManager.flush();
            } catch (Exception e) {

            }
        }
    }
}
