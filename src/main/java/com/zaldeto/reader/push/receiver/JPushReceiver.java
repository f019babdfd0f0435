/*
 * Handles JPush broadcasts by dispatching on the intent action. A registration id is saved as the
 * push token, and the device id is then set as alias, with retries. A custom message in
 * EXTRA_MESSAGE is parsed and shown through NotificationBarManager. For a notification the SDK
 * already displayed, the PushMessage is read from the "data" field of the EXTRA_EXTRA JSON and
 * only reported. An opened notification is forwarded to NotificationClickReceiver. Views are
 * reported to StatReporter with platform code 2.
 */
package com.zaldeto.reader.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils2;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.NotificationBarManager;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.push.mapping.PushMessage;
import com.zaldeto.reader.push.util.PushUtils;
import com.zaldeto.reader.common.receiver.NotificationClickReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";
    /**
     * Counts alias retries for this receiver instance. It rises with each scheduled retry and is
     * never reset, so at most MAX_ALIAS_RETRY retries follow the first attempt.
     */
    private int aliasRetryCount = 0;
    private static final int MAX_ALIAS_RETRY = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        DebugLog.debug(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            DebugLog.debug(TAG, "接收Registration Id : " + regId);
            RegisterDeviceManager.getInstance().setPushToken(PushUtils.PushType.TYPE_JPUSH, regId);

            setAliasWithRetry(context);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            DebugLog.debug(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            handleCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            DebugLog.debug(TAG, "接收到推送下来的通知");

            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            DebugLog.debug(TAG, "接收到推送下来的通知的ID: " + notificationId);

            // Only a report is made here, since this action means the notification is already on
            // screen. showPushNotification is called only on the custom-message path.
            PushMessage message = parseNotificationMessage(context, bundle);
            if (null != message) {
                HashMap<String, String> reportMap = new HashMap<>();
                reportMap.put("type", "view");
                reportMap.put("", "" + message.pushId);
                reportMap.put("platform", "2");
                StatReporter.reportEventMap(context, "Push", reportMap);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            DebugLog.debug(TAG, "用户点击打开了通知");

            handleNotificationOpened(context, bundle);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            DebugLog.debug(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

            // False is the default when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            DebugLog.warn(TAG, intent.getAction() + " connected state change to " + connected);

        } else {
            DebugLog.debug(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 打印所有的 intent extra 数据
     */
    private String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Int and boolean extras are read with their typed getters because Bundle.getString
            // returns null for a value of another type.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra JSON adds nothing to the dump, and the loop moves on to the next
                // key.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    DebugLog.info(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level field of the extra JSON becomes its own line. A parse failure
                    // drops only this key's lines and keeps the rest of the dump.
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    DebugLog.error(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 设置别名
     */
    private void setAliasWithRetry(final Context context) {

        // Without a network the call ends and schedules no retry, also when reached from a retry
        // thread, so the alias chain stops there.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // The alias is the device id, and the result arrives asynchronously in gotResult.
        JPushInterface.setAlias(context, DeviceUtils2.getDeviceId(context), new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                DebugLog.info(TAG, "statusCode:" + code + ", alias:" + alias);

                // Only status 6002, which the log treats as a timeout, leads to a retry; every
                // other code ends the chain.
                if (code == 6002) {
                    // Example: failures seen with the count at 0, 1 and 2 each schedule a retry
                    // and raise it to 3. A fourth 6002 is then ignored, so setAlias runs at most
                    // four times.
                    if (aliasRetryCount < MAX_ALIAS_RETRY) {
                        DebugLog.info(TAG, "Failed to set alias due to timeout. Try again after 60s.");
                        aliasRetryCount += 1;

                        // The wait runs on a new thread so the SDK callback is not blocked for 60
                        // seconds. An interrupted sleep still goes on to the retry.
                        Thread retryThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(60 * 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                setAliasWithRetry(context);
                            }
                        });

                        retryThread .start();
                    }
                }
            }
        });
    }

    private void handleCustomMessage(Context context, Bundle bundle) {
        // A custom message carries the PushMessage JSON directly in EXTRA_MESSAGE, not wrapped in
        // a data field as notifications are.
        PushMessage message = extractMessage(bundle, JPushInterface.EXTRA_MESSAGE);
        if (null == message) {
            return;
        }

        NotificationBarManager.getInstance().showPushNotification(message);
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("type", "view");
        reportMap.put("", "" + message.pushId);
        reportMap.put("platform", "2");
        StatReporter.reportEventMap(context, "Push", reportMap);

    }

    private void handleNotificationOpened(Context context, Bundle bundle) {
        if (null == context || null == bundle) {
            return;
        }

        // Uses the same parsing as the received-notification path, so the message reported as
        // viewed is the one forwarded on tap.
        PushMessage message = parseNotificationMessage(context, bundle);
        if (null != message) {
            Intent intent = new Intent(NotificationClickReceiver.ACTION_CLICK);
            Bundle args = new Bundle();
            args.putString(NotificationClickReceiver.TYPE_KEY, NotificationClickReceiver.TYPE_PUSH);
            args.putParcelable(NotificationClickReceiver.PUSH_MESSAGE_KEY, message);
            intent.putExtras(args);
            context.sendBroadcast(intent);
        }
    }

    private PushMessage extractMessage(Bundle bundle, String key) {
        String message = null;
        PushMessage msg = null;

        // A null bundle or empty key leaves the string null, and an empty string skips parsing, so
        // both cases return null.
        if (null != bundle && !TextUtils.isEmpty(key)) {
            message = bundle.getString(key);
        }

        if (!TextUtils.isEmpty(message)) {
            msg = JsonUtils.parseObject(message, PushMessage.class);
        }

        return msg;
    }

    private PushMessage parseNotificationMessage(Context context, Bundle bundle) {
        if (null == context || null == bundle) {
            return null;
        }

        String msg = null;
        PushMessage message = null;
        try {
            // A malformed EXTRA_EXTRA, or a data field that is missing or empty, yields null.
            // Exceptions are caught and logged rather than thrown into onReceive.
            JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            msg = json.optString("data");
            if (!TextUtils.isEmpty(msg)) {
                message = JsonUtils.parseObject(msg, PushMessage.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.info(TAG, e.getMessage());
        }
        return message;
    }
}
