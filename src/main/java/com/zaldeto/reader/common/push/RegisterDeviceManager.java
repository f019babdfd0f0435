/*
 * Holds the registration state in one lock-guarded int and sends device details, plus the push
 * token, to the server through AccountApi.registerDevice. Callers supply the token with
 * setPushToken and trigger sending later with retryRegisterIfNeeded; setPushToken itself sends
 * nothing. The HTTP callback moves the state on when the request finishes. getInstance builds the
 * shared instance lazily, and reset drops it.
 */
package com.zaldeto.reader.common.push;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils3;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.RegisterDeviceParam;
import com.zaldeto.reader.push.util.PushUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device and its push token with the server. Transitions: setPushToken sets
 * NEED_REGISTER, registerDevice sets REGISTERING, and success sets REGISTERED, or
 * REGISTERED_NO_DEVICE_ID when no device id was sent. Failure returns to NEED_REGISTER.
 */
public class RegisterDeviceManager {

    private static final String TAG = "RegisterDeviceManager";
    /**
     * The initial state. retryRegisterIfNeeded does nothing in IDLE, REGISTERING or REGISTERED, so
     * until setPushToken runs, no registration is sent.
     */
    private static final int STATE_IDLE = 1;
    public static final int STATE_NEED_REGISTER = 2;
    private static final int STATE_REGISTERING = 3;
    private static final int STATE_REGISTERED = 4;
    private static final int STATE_REGISTERED_NO_DEVICE_ID = 5;
    private static RegisterDeviceManager instance = null;
    private int pushType = PushUtils.PushType.TYPE_UNKNOWN;
    private String pushToken = null;
    private int state = STATE_IDLE;
    /**
     * Guards reads and writes of state only.
     */
    private Object lock = new Object();

    public static RegisterDeviceManager getInstance() {
        if (instance == null) {
            synchronized (RegisterDeviceManager.class) {
                if (instance == null) {
                    instance = new RegisterDeviceManager();
                }
            }
        }
        return instance;
    }

    private RegisterDeviceManager() {
    }

    /**
     * Only NEED_REGISTER, and REGISTERED_NO_DEVICE_ID once a device id can be read, lead to a new
     * request.
     */
    public void retryRegisterIfNeeded() {
        if (getState() == STATE_NEED_REGISTER) {//需要注册注册没有成功|没有注册
            registerDevice();
        } else if (getState() == STATE_REGISTERED_NO_DEVICE_ID) {//注册成功但是没有deviceId
            if (!TextUtils.isEmpty(DeviceUtils4.getDeviceId(ZaldeToApplication.getInstance()))) {
                //现在已能取到deviceId
                registerDevice();
            }
        }
    }

    /**
     * If a request is already in flight, its success handler will not overwrite this
     * NEED_REGISTER, because it only advances from REGISTERING, so the next retry sends the new
     * token.
     */
    public void setPushToken(int pushType, String pushToken) {
        this.pushType = pushType;
        this.pushToken = pushToken;
        setState(STATE_NEED_REGISTER);
    }

    public void setState(int state) {
        synchronized (lock) {
            this.state = state;
        }
    }

    private int getState() {
        synchronized (lock) {
            return state;
        }
    }

    private void registerDevice() {
        final Context context = ZaldeToApplication.getInstance();
        // Without a context or network the method returns before touching state, so NEED_REGISTER
        // survives for a later retry.
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // Set before the request so the success handler can tell whether the state changed while
        // it was in flight.
        setState(STATE_REGISTERING);

        RegisterDeviceParam param = new RegisterDeviceParam();

        param.versionName = UiHelper.getVersionName(context);
        param.imei = DeviceUtils4.getDeviceId(context);
        param.imsi = DeviceUtils3.getSubscriberId(context);
        param.osType = 0;
        param.osVersion = DeviceUtils4.getSystemVersion();
        param.ipAddr = DeviceUtils3.getIpAddress(context);
        param.macAddr = DeviceUtils4.getMacAddress();
        param.brand = DeviceUtils4.getBrand();
        param.model = DeviceUtils4.getModel();
        param.screenWidth = DeviceUtils4.getScreenWidth(context);
        param.screenHeight = DeviceUtils4.getScreenHeight(context);
        param.lang = DeviceUtils4.getLanguage(context);

        //按推送渠道类型放入token
        if (!TextUtils.isEmpty(pushToken)) {
            // One map key per known push type: for TYPE_HUAWEI with token "abc", param.pushToken
            // becomes the JSON string of the one-entry map hw to "abc". Any other type leaves the
            // map empty and param.pushToken unset.
            if (pushType != PushUtils.PushType.TYPE_UNKNOWN) {
                Map<String, String> pushTokenMap = new HashMap<>();
                if (pushType == PushUtils.PushType.TYPE_XIAOMI)
                    pushTokenMap.put("xm", pushToken);
                else if (pushType == PushUtils.PushType.TYPE_HUAWEI)
                    pushTokenMap.put("hw", pushToken);
                else if (pushType == PushUtils.PushType.TYPE_JPUSH)
                    pushTokenMap.put("jg", pushToken);
                else if (pushType == PushUtils.PushType.TYPE_QIHOO)
                    pushTokenMap.put("qh", pushToken);
                if (pushTokenMap.size() > 0) {
                    param.pushToken = JsonUtils.toJsonString(pushTokenMap);
                }
            }
        }

        // Captured so the callback can tell whether a device id was actually sent.
        final String imei = param.imei;

        AccountApi.registerDevice(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {

            @Override
            public void onSuccessResponse(Object response) {
                CommonNoDataResult result = (CommonNoDataResult) response;
                // If the state moved while the request was running, for example to NEED_REGISTER
                // by setPushToken, the success does not overwrite it.
                if (getState() == STATE_REGISTERING) {
                    if (TextUtils.isEmpty(imei)) {
                        setState(STATE_REGISTERED_NO_DEVICE_ID);
                    } else {
                        setState(STATE_REGISTERED);
                    }
                }
                // The first-registration flag is cleared on any success, whatever the state check
                // decided.
                if (AppConfigStore.getInstance().isFirstRegisterDevice()) {
                    AppConfigStore.getInstance().setFirstRegisterDevice(false);
                }
                DebugLog.info(TAG, "result: " + result.toString());
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                // Any failure returns to NEED_REGISTER unconditionally, so the next
                // retryRegisterIfNeeded sends again.
                setState(STATE_NEED_REGISTER);
                DebugLog.info(TAG, "result: " + result.getReason());
            }
        }), context, param);
    }

    public static void reset() {
        instance = null;
    }
}
