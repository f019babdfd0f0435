package com.zaldeto.reader.common;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.account.AccountManager;
import com.zaldeto.baselib.app.AppInfo;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.tabindicator.HttpBaseParamProvider;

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
        AppInfo.getInstance().setParamSource(new HttpBaseParamProvider());
        AccountManager.getInstance().setSessionListener(UserAccountManager.getInstance());
    }
}
