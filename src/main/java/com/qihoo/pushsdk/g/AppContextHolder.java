/*
 * Static slot for an application Context: stored by setAppContext and read from anywhere, and null
 * until it is set.
 */
package com.qihoo.pushsdk.g;

import android.content.Context;

public class AppContextHolder {

    private static Context appContext;

    public static void setAppContext(Context appContext) {
        AppContextHolder.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
