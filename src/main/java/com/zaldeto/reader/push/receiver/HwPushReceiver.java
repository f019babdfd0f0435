/*
 * Turns Huawei push callbacks into app actions. A token callback stores the device token with
 * RegisterDeviceManager under the Huawei type. A pass-through payload arrives as UTF-8 bytes; it
 * is parsed into a PushMessage, shown through NotificationBarManager and reported as a view with
 * platform code 3. A tap on a notification or its button cancels that notification and broadcasts
 * the first parseable message to NotificationClickReceiver. All parsing goes through parseMsg,
 * which yields null for empty input.
 */
package com.zaldeto.reader.push.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.NotificationBarManager;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.push.mapping.PushMessage;
import com.zaldeto.reader.push.util.PushUtils;
import com.zaldeto.reader.common.receiver.NotificationClickReceiver;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HwPushReceiver extends PushReceiver {

    private static final String TAG = "HwPushReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        DebugLog.debug(TAG,
                "get token and belongId successful, token = " + token + ",belongId = " + extras.getString("belongId"));
        RegisterDeviceManager.getInstance().setPushToken(PushUtils.PushType.TYPE_HUAWEI, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        String strMsg;

        try {
            // Any exception, in decoding or in handling, is caught and only logged, so a bad
            // payload does not escape this SDK callback.
            strMsg = new String(msg, "UTF-8");
            DebugLog.debug(TAG, "Receive a Push pass-by message: " + strMsg);
            handlePushMessage(context, strMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // Zero is the default when the key is missing and is taken to mean there is no
            // notification to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if ( 0 != notifyId ) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            DebugLog.debug(TAG, "receive extented notification message: " + content);
            handleNotificationClick(context, content);
        }
        // The SDK's own handling runs for every event, including the two handled above.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            DebugLog.debug(TAG, "The current push status： " + (pushState ? "Connected" : "Disconnected"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePushMessage(Context context, String strMsg) {
        PushMessage message = parseMsg(strMsg);
        if (null == message) {
            return;
        }

        NotificationBarManager.getInstance().showPushNotification(message);
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("type", "view");
        reportMap.put("", "" + message.pushId);
        reportMap.put("platform", "3");
        StatReporter.reportEventMap(context, "Push", reportMap);
    }

    private void handleNotificationClick(Context context, String content) {
        if (null == context || TextUtils.isEmpty(content)) {
            return;
        }

        try {
            // The payload must be a JSON array of objects. A non-array, or an element that is not
            // an object, throws and lands in the catch, so nothing is broadcast from that point
            // on.
            JSONArray ary = new JSONArray(content);
            String msg = null;
            PushMessage message = null;

            // the first entry whose "data" parses as a push message is delivered
            for (int i = 0; i < ary.length(); i++) {
                msg = ((JSONObject) ary.get(i)).optString("data");
                if (!TextUtils.isEmpty(msg)) {
                    message = parseMsg(msg);
                    if (null != message) {
                        // The message goes in as a Parcelable under PUSH_MESSAGE_KEY with
                        // TYPE_PUSH, the same extras the Xiaomi and JPush receivers build, so
                        // NotificationClickReceiver handles their taps in one place.
                        Intent intent = new Intent(NotificationClickReceiver.ACTION_CLICK);
                        Bundle bundle = new Bundle();
                        bundle.putString(NotificationClickReceiver.TYPE_KEY, NotificationClickReceiver.TYPE_PUSH);
                        bundle.putParcelable(NotificationClickReceiver.PUSH_MESSAGE_KEY, message);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.info(TAG, e.getMessage());
        }
    }

    private PushMessage parseMsg(String msg) {
        if ( TextUtils.isEmpty( msg ) ) {
            return null;
        }

        // JsonUtils maps the JSON onto PushMessage, and every caller here uses the result only
        // when it is not null.
        return JsonUtils.parseObject(msg, PushMessage.class);
    }
}
