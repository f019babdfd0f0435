/*
 * Singleton that implements the c_2.a_2 callback interface of the com.qihoo.pushsdk library and
 * routes those callbacks into the app. registerPush and initPush forward to static methods of c_2.
 * b() stores the alias as the push token and asks RegisterDeviceManager to retry registration. a()
 * parses arrived content, shows it through NotificationBarManager and reports a view with platform
 * code 4. d() registers again from the static fields.
 */
package com.zaldeto.reader.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils2;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.NotificationBarManager;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.push.mapping.PushMessage;
import com.zaldeto.reader.push.util.PushUtils;
import com.qihoo.pushsdk.cx.c_2;

import java.util.HashMap;

public class PushDelegate implements c_2.a_2 {

    private static final String TAG = "PushDelegate";

    public static String pushAppId = "";
    /**
     * Computed once, when the class is first loaded, from BaseApplication's context, so that
     * context must be available by then.
     */
    public static String pushAlias = DeviceUtils2.getDeviceId(BaseApplication.getContext());

    private static PushDelegate instance = null;

    public static PushDelegate getInstance() {
        if (null == instance) {
            instance = new PushDelegate();
        }

        return instance;
    }

    private PushDelegate() {

    }

    public void registerPush(Context context, String appid, String alias) {
        c_2.a(context, appid, alias);
    }

    public void initPush(Context context) {
        c_2.b(context);
    }

    // push service connected
    @Override
    public void b() {
        DebugLog.error(TAG, "onConnected");
        // The device-id alias, not a value from the SDK, is stored as this service's push token.
        RegisterDeviceManager.getInstance().setPushToken(PushUtils.PushType.TYPE_QIHOO, pushAlias);
        RegisterDeviceManager.getInstance().retryRegisterIfNeeded();
    }

    // push service connection failed
    @Override
    public void c() {
        DebugLog.error(TAG, "onConnectFailed");
    }

    // a push message arrived
    @Override
    public void a(String id, String content) {
        DebugLog.error(TAG, "onMessageArrived:" + content);
        // The id argument is not used, and the application context is passed because this callback
        // supplies none.
        handleArrivedMessage(BaseApplication.getContext(), content);
    }

    // registers again with the stored app id and alias
    @Override
    public void d() {
        // Uses the values the two static fields hold at call time, not the arguments of an earlier
        // registerPush call.
        registerPush(BaseApplication.getContext(), pushAppId, pushAlias);
    }

    private void handleArrivedMessage(Context context, String content) {
        PushMessage message = parseMsg(content);
        if (null == message) {
            return;
        }

        NotificationBarManager.getInstance().showPushNotification(message);
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("type", "view");
        reportMap.put("", "" + message.pushId);
        reportMap.put("platform", "4");

        StatReporter.reportEventMap(context, "Push", reportMap);
    }

    private PushMessage parseMsg(String msg) {
        if ( TextUtils.isEmpty( msg ) ) {
            return null;
        }

        return JsonUtils.parseObject(msg, PushMessage.class);
    }
}
