/*
 * Serves the app's common request parameters from one shared instance, forwarding each getter to
 * the HttpParamSource registered through setParamSource. Until a source is set, app key and secret
 * come from JNIUtils, string fields are null, numeric fields are 0 and getSex is 1. A later
 * setParamSource replaces the source for every caller at once.
 */
package com.zaldeto.baselib.app;

import com.zaldeto.baselib.config.source.HttpParamSource;
import com.zaldeto.baselib.utils.JNIUtils;

/**
 * The common request parameters, read from the HttpParamSource the app registers at start.
 * Without one, the keys come from JNIUtils and the user fields stay empty.
 */
public class AppInfo {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppInfo instance = new AppInfo();
    /**
     * Null until setParamSource is called; each getter reads it afresh, so results follow the
     * latest source.
     */
    private HttpParamSource source;

    public static AppInfo getInstance() {
        return instance;
    }

    public void setParamSource(HttpParamSource source) {
        this.source = source;
    }

    public String getAppKey() {
        return source != null ? source.getAppKey() : JNIUtils.getAppKey();
    }

    public String getAppSecret() {
        return source != null ? source.getAppSecret() : JNIUtils.getAppSecret();
    }

    /** The secret that signs data handed to web pages. */
    public String getSecretKey() {
        return getAppSecret();
    }

    public String getU() {
        return source != null ? source.getUserToken() : null;
    }

    public String getS() {
        return source != null ? source.getUserSecret() : null;
    }

    public String getUserKey() {
        return source != null ? source.getUserKey() : null;
    }

    public String getImei() {
        return source != null ? source.getImei() : null;
    }

    public int getSex() {
        // Forwards the source's platform type; 1 is what callers get before any source is
        // registered.
        return source != null ? source.getPlatformType() : 1;
    }

    public int getInterfaceCode() {
        // The source's app id, or 0 without a source.
        return source != null ? source.getAppId() : 0;
    }

    public String getChannel() {
        return source != null ? source.getChannel() : null;
    }

    public int getVersionCode() {
        return source != null ? source.getVersionCode() : 0;
    }

    public String getVersionName() {
        return source != null ? source.getVersionName() : null;
    }

    public int getOsType() {
        return source != null ? source.getOsType() : 0;
    }

    public String getSmid() {
        return source != null ? source.getDeviceFingerprint() : null;
    }
}
