package com.zaldeto.reader.common;

import com.zaldeto.baselib.BaseApplication;

/**
 * The app's Application (named in the manifest); the parts that need setting up at start are
 * initialised from onCreate.
 */
public class ZaldeToApplication extends BaseApplication {

    public static ZaldeToApplication getInstance() {
        return (ZaldeToApplication) BaseApplication.getInstance();
    }

    public static ZaldeToApplication getApplication() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
