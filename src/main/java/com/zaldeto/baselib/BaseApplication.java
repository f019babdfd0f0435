package com.zaldeto.baselib;

import android.app.Application;
import android.content.Context;

/**
 * The base library's Application: keeps the running instance so that code without a Context
 * (managers, DAOs, utils) can reach the application context.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
