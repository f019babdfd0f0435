/*
 * Supplies the common HTTP parameters that HttpParamSource asks for. App key and secret come from
 * native code and are cached in fields once non-empty. User token and secret are read from the
 * stored UserInfor on each call, and device identifiers come from separate device utilities
 * through the application context. Version and channel are delegated to AppInfoUtils. Missing
 * inputs are logged and returned as null.
 */
package com.zaldeto.reader.common.tabindicator;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.config.source.HttpParamSource;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils2;
import com.zaldeto.baselib.utils.DeviceUtils3;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JNIUtils;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.UserInfor;

/**
 * 创阅云阅项目中不同用到http公参管理中间体
 */
public class HttpBaseParamProvider implements HttpParamSource {
    private final static String TAG = "HttpBaseParamManager";

    private String  appKey                  = null;
    private String  appSecret               = null;

    //获取App_Key
    @Override
    public String getAppKey(){
        // Cached after the first non-empty value. An empty result from native code is logged and
        // fetched again on the next call.
        if(!TextUtils.isEmpty(appKey)){
            return appKey;
        }
        appKey = JNIUtils.getAppKey();
        if(TextUtils.isEmpty(appKey)){
            DebugLog.error(TAG, "httpRequestAppKey is null");
        }
        return appKey;
    }

    @Override
    public String getAppSecret(){
        // Cached the same way as getAppKey.
        if(!TextUtils.isEmpty(appSecret)){
            return appSecret;
        }
        appSecret = JNIUtils.getAppSecret();
        if(TextUtils.isEmpty(appSecret)){
            DebugLog.error(TAG, "httpRequestAppSecret is null");
        }
        return appSecret;
    }

    @Override
    public String getUserToken() {
        // Returns u, the same value CookieUtils writes as the u cookie; null when no user is
        // stored.
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        if(userInfor != null){
            return userInfor.u;
        }else{
            DebugLog.error(TAG, "getU error: userInfor is null");
        }
        return null;
    }

    @Override
    public String getUserSecret() {
        // Returns s; null when no user is stored.
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        if(userInfor != null){
            return userInfor.s;
        }else{
            DebugLog.error(TAG, "getS error: userInfor is null");
        }
        return null;
    }

    @Override
    public String getUserKey() {
        // Each device identifier uses a different helper: DeviceUtils2 here, DeviceUtils4 for
        // getImei and DeviceUtils3 for getWid.
        Context context = ZaldeToApplication.getInstance();
        if(context != null){
            return DeviceUtils2.getDeviceId(context);
        }else{
            DebugLog.error(TAG, "getUserKey error: Application context is null");
        }
        return null;
    }

    @Override
    public String getImei() {
        Context context = ZaldeToApplication.getInstance();
        if(context != null){
            return DeviceUtils4.getDeviceId(context);
        }else{
            DebugLog.error(TAG, "getImei error: Application context is null");
        }
        return null;
    }

    @Override
    public String getWid() {
        Context context = ZaldeToApplication.getInstance();
        if(context != null){
           return DeviceUtils3.getDeviceUuid(context);
        }else{
            DebugLog.error(TAG, "getWID error: Application context is null");
        }
        return null;
    }

    @Override
    public int getPlatformType() {
        // Based on the app's default sex, not the logged-in user's: 2 for female, 1 otherwise.
        int platformType = 1;
        int gender = AppConfigStore.getInstance().getDefaultSex();
        if(gender == UserInfor.SEX_FEMALE){
            platformType = 2;
        }
        return platformType;
    }

    @Override
    public int getAppId() {
        return 109;
    }

    @Override
    public String getChannel() {
        return AppInfoUtils.getChannel(ZaldeToApplication.getInstance());
    }

    @Override
    public int getVersionCode() {
        // Goes through AppInfoUtils' cached PackageInfo and returns 0 if it cannot be read.
        return AppInfoUtils.getVersionCode(ZaldeToApplication.getInstance());
    }

    @Override
    public String getVersionName() {
        return AppInfoUtils.getVersionName(ZaldeToApplication.getInstance());
    }

    @Override
    public int getOsType() {
        return 0;
    }

    @Override
    public String getDeviceFingerprint() {
        // Device id from the anti-fraud SDK, read without a context.
        return com.ishumei.smantifraud.SmAntiFraud.getDeviceId();
    }

}
