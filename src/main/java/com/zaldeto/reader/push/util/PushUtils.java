/*
 * Chooses one push platform (Xiaomi, JPush or 360 push handled by PushDelegate), starts its SDK
 * and reports the choice to the server. init makes its setup calls in every process and, only in
 * the main process, calls registerPushPlatform. That method asks the server for a push type at
 * most once per calendar day and otherwise reuses the stored one. applyPushType stores the type,
 * starts the matching SDK and then sends a confirmation. The type stored in AppConfigStore is the
 * shared state: getPushType fills it in by device detection while it is still unknown.
 */
package com.zaldeto.reader.push.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.Flags;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.helper.ProcessUtils;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.PushDataResult;
import com.zaldeto.reader.me.mapping.RegisterPushPlatformParam;
import com.zaldeto.reader.push.receiver.PushDelegate;
import com.qihoo.pushsdk.cx.c_2;
import com.qihoo.pushsdk.cx.d_2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushUtils {

    private static final String TAG = "PushUtils";

    /**
     * 初始化360话源push
     */
    private static void init360Push(Context context){
        // Registers with the app id and alias read from PushDelegate's static fields at call time.
        DebugLog.error(TAG, "init360Push start. appId:"+ PushDelegate.pushAppId+" registerId:"+PushDelegate.pushAlias);
        PushDelegate.getInstance().registerPush(context,PushDelegate.pushAppId,PushDelegate.pushAlias);
    }

    private static void register360Receiver(Context context){
        // Calls the delegate's initPush; unregisterPushServices uses this for its 360 step.
        PushDelegate.getInstance().initPush(context);
    }

    /**
     * 初始化360推送，并在主进程中注册推送平台
     * @param context
     */
    public static void init(@NonNull Context context) {

        c_2.a(context.getApplicationContext());
        c_2.a(PushDelegate.getInstance());
        d_2.b(false);
        d_2.c(false);
        d_2.a(false);

        // Server registration runs only in the main process, so other processes never reach the
        // platform choice from here.
        if (ProcessUtils.isMainProcess(context)) {
            registerPushPlatform(context);
        }
    }


    /**
     * Source-only annotation grouping the int codes stored by AppConfigStore.setPushPlatform and
     * sent as pushType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {

        /** 未知未设定 */
        int TYPE_UNKNOWN = -1;
        /** 小米推送 */
        int TYPE_XIAOMI = 0;
        /**
         * Huawei push; applyPushType stores this code but starts no SDK for it.
         */
        int TYPE_HUAWEI = 1;
        /** 极光推送 */
        int TYPE_JPUSH = 2;
        /**360话源推送**/
        int  TYPE_QIHOO = 3;
    }

    /**
     * Get push type from server.
     *
     * @param context Context.
     */
    private static void registerPushPlatform(@NonNull Context context) {
        long timestamp = AppConfigStore.getInstance().getPushRegisterTime();
        DebugLog.debug(TAG, " timestamp =  " + timestamp);
        // Asks the server when no time is stored or the stored time is not today. Example: a time
        // stored yesterday triggers a request, while one stored this morning reuses the stored
        // type.
        if (timestamp <= 0 || !TimeUtils.isToday(timestamp)) {
            RegisterPushPlatformParam param = new RegisterPushPlatformParam();
            param.osVersion = DeviceUtils4.getSystemVersion();
            // Sends the stored or detected type, so getPushType may also save a detected type
            // here.
            param.pushType = getPushType(context);
            param.deviceType = DeviceUtils4.getModel();
            AccountApi.registerPushPlatform(new HttpResponseListener<>(PushDataResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object result) {
                    handleResult((PushDataResult) result);
                }

                private void handleResult(PushDataResult result) {
                    if (null != result && null != result.dataJson) {
                        DebugLog.debug(TAG, " get result: " + result.dataJson.toString());
                        // Only the server's answer unregisters every platform before switching; a
                        // null result or a null dataJson changes nothing.
                        applyPushType(context, result.dataJson.pushType, true);
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult) {
                    DebugLog.debug(TAG, " get result: " + failedResult.getReason());
                    // On failure, the local type is applied without unregistering anything.
                    applyPushType(context, getPushType(context), false);
                }
            }), context, param);
            // Saved as soon as the request is sent and before any answer, so a failed request is
            // not retried until the next day.
            AppConfigStore.getInstance().setPushRegisterTime(System.currentTimeMillis());
        } else {
            applyPushType(context, getPushType(context), false);
        }
    }

    private static void confirmPushRegistration(Context context) {
        RegisterPushPlatformParam param = new RegisterPushPlatformParam();
        // Reads back the type applyPushType just stored; the response is only logged.
        param.pushType = AppConfigStore.getInstance().getPushPlatform();
        AccountApi. confirmPushPlatform(new HttpResponseListener<>(PushDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleConfirmResult((PushDataResult) result);
            }

            private void handleConfirmResult(PushDataResult result) {
                if (null != result && null != result.dataJson) {
                    DebugLog.debug(TAG, " confirm result: " + result.dataJson.toString());
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                DebugLog.debug(TAG, " confirm result: " + failedResult.getReason());
            }
        }), context, param);
    }

    private static void initXiaomiPush(@NonNull Context context) {
        com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");

        // Routes the Xiaomi SDK's log lines to DebugLog; the tag it supplies is ignored.
        com.xiaomi.mipush.sdk.Logger.setLogger(context, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void setTag(String s) {

            }

            @Override
            public void log(String content, Throwable t) {
                DebugLog.debug(TAG, content);
            }

            @Override
            public void log(String content) {
                DebugLog.debug(TAG, content);
            }
        });
    }

    private static void unregisterXiaomiPush(@NonNull Context context) {
        com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(context);
    }

    private static void initJPush(@NonNull Context context) {
        if (Flags.debugEnabled) {
            JPushInterface.setDebugMode(true);
        }
        JPushInterface.init(context);

        // The token is saved only when a non-empty id is returned; nothing here asks for it again
        // later.
        String registrationId = JPushInterface.getRegistrationID(context);
        if (!TextUtils.isEmpty(registrationId)) {
            RegisterDeviceManager.getInstance().setPushToken(PushType.TYPE_JPUSH, registrationId);
        }
    }

    private static void stopJPush(@NonNull Context context) {
        JPushInterface.stopPush(context);
    }

    private static void unregisterPushServices(@NonNull Context context) {
        // Stops Xiaomi and JPush, while the 360 step calls initPush on the delegate rather than
        // unregistering it.
        unregisterXiaomiPush(context);
        noopPushSetup(context);
        stopJPush(context);
        register360Receiver(context);
    }

    private static void noopPushSetup(Context context) {
    }

    /**
     * The type is stored before the switch because confirmPushRegistration reads it back.
     * TYPE_HUAWEI, TYPE_UNKNOWN and any other value are stored but start no SDK.
     */
    private static void applyPushType(@NonNull Context context, int pushType, boolean unregisterAll) {
        // Unregistering happens before the new SDK starts, so the chosen platform is not stopped
        // right after it starts.
        if (unregisterAll) {
            unregisterPushServices(context);
        }

        AppConfigStore.getInstance().setPushPlatform(pushType);
        switch (pushType) {
            case PushType.TYPE_XIAOMI:
                initXiaomiPush(context);
                break;
            case PushType.TYPE_JPUSH:
                initJPush(context);
                break;
            case PushType.TYPE_QIHOO:
                init360Push(context);
                break;
            default:
                break;
        }

        // Sent for every type, including ones that started no SDK.
        confirmPushRegistration(context);
    }

    /**
     * Returns the stored type. On first use it is detected and saved, so later calls skip
     * detection. ROM type 1 gives Xiaomi and 2 gives Huawei; otherwise 360 is chosen if either
     * listed package is installed, and JPush if not.
     */
    public static int getPushType(Context context) {
        int pushType;
        pushType = AppConfigStore.getInstance().getPushPlatform();
        if (pushType == PushType.TYPE_UNKNOWN) {
            int romType = DeviceUtils4.getRomType();
            // Both package checks run before the switch, even when the ROM type alone decides the
            // result.
            boolean hasQihooMarket = DeviceUtils4.isAppInstalled(context, "com.qihoo.appstore") || DeviceUtils4.isAppInstalled(context, "com.qihoo360.mobilesafe");
            // the ROM type decides the default push platform
            switch (romType) {
                case DeviceUtils4.ROM_MIUI:
                    pushType = PushType.TYPE_XIAOMI;
                    break;
                case DeviceUtils4.ROM_EMUI:
                    pushType = PushType.TYPE_HUAWEI;
                    break;
                default:
                    if (hasQihooMarket) {
                        pushType = PushType.TYPE_QIHOO;
                    } else {
                        pushType = PushType.TYPE_JPUSH;
                    }
                    break;
            }
            // Saved so the next call returns at the TYPE_UNKNOWN check without detecting again.
            AppConfigStore.getInstance().setPushPlatform(pushType);
        }
        return pushType;
    }
    
    
    
}
