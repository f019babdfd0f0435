package com.zaldeto.baselib.config.source;

/**
 * Where the app's common request parameters come from; the app registers one with
 * {@link com.zaldeto.baselib.app.AppInfo#setParamSource}.
 */
public interface HttpParamSource {
    String getAppKey();

    String getAppSecret();

    String getUserToken();

    String getUserSecret();

    String getUserKey();

    String getImei();

    String getWid();

    int getPlatformType();

    int getAppId();

    String getChannel();

    int getVersionCode();

    String getVersionName();

    int getOsType();

    String getDeviceFingerprint();
}
