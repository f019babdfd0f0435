/*
 * Registers a MessageManager event listener that turns each IM event into a timed statistics
 * report. Every report carries the device model, network type and SDK level, plus the event's own
 * params when they are given as JSON, and is stamped with server time.
 */
package com.zaldeto.reader.message.chat;

import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.reader.common.helper.ServerTime;
import com.zaldeto.reader.common.helper.StatReporter;
import com.talsanor.im.callback.SessionCallback;
import com.talsanor.im.manager.MessageManager;

import java.util.HashMap;

public class DeviceInfoReporter {
    private static final String KEY_MODEL = "model";

    private static final String KEY_SDK_INT = "sdkInt";

    private static final String KEY_NET_TYPE = "netType";

    public static void reportDeviceInfo() {
        MessageManager.getInstance().setEventListener(new SessionCallback() {
            @Override
            public void onEvent(String eventId, String params) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(KEY_MODEL, DeviceUtils4.getModel());
                map.put(KEY_NET_TYPE, NetworkUtils.getNetworkType(BaseApplication.getAppContext()));
                map.put(KEY_SDK_INT, DeviceUtils4.getSdkInt() + "");

                // Params are merged after the device keys, so a param named model, sdkInt or
                // netType replaces the device value.
                if (!TextUtils.isEmpty(params)) {
                    map.putAll(JsonUtils.parseStringMap(params));
                }

                StatReporter.reportEventMapTimed(BaseApplication.getAppContext(), eventId, map, ServerTime.getServerTimeMillis());
            }
        });
    }
}
