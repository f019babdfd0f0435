/*
 * Bridges Xiaomi push callbacks into the app. A registration result saves the reg id as the Xiaomi
 * push token and sets the device id as alias. A pass-through message is parsed and shown through
 * NotificationBarManager. A notification the SDK displayed is only reported when it arrives and is
 * forwarded to NotificationClickReceiver when tapped. Every path parses message content through
 * parseMsg and reports views with platform code 1.
 */
package com.zaldeto.reader.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils2;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.NotificationBarManager;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.push.mapping.PushMessage;
import com.zaldeto.reader.push.util.PushUtils;
import com.zaldeto.reader.common.receiver.NotificationClickReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        DebugLog.verbose(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        handleCustomMsg(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The tap is only turned into a broadcast here; where it leads is decided by
        // NotificationClickReceiver.
        DebugLog.verbose(TAG, "onNotificationMessageClicked is called. " + message.toString());
        // handle notification message.
        handleNotificationMsg(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        DebugLog.verbose(TAG, "onNotificationMessageArrived is called. " + message.toString());

        // The content is the PushMessage JSON itself. Nothing is shown here because the SDK has
        // already displayed this notification; only the view is reported.
        PushMessage pushMessage = parseMsg(message.getContent());
        if (null != pushMessage) {
            HashMap<String, String> reportMap = new HashMap<>();
            reportMap.put("type", "view");
            reportMap.put("", "" + pushMessage.pushId);
            // The same literal is used in handleCustomMsg, so views from both message kinds of
            // this service are counted under one platform.
            reportMap.put("platform", "1");
            StatReporter.reportEventMap(context, "Push", reportMap);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage result) {
        DebugLog.verbose(TAG, "onCommandResult is called. " + result.toString());

        String cmd = result.getCommand();
        List<String> argv = result.getCommandArguments();
        String param1 = null;
        if (argv != null && argv.size() > 0) {
            param1 = argv.get(0);
        }
        String param2 = null;
        if (argv != null && argv.size() > 1) {
            param2 = argv.get(1);
        }
        // no command result needs handling
        if ("register".equals(cmd)) {
        } else if ("set-alias".equals(cmd)) {
        } else if ("unset-alias".equals(cmd)) {
        } else if ("set-account".equals(cmd)) {
        } else if ("unset-account".equals(cmd)) {
        } else if ("subscribe-topic".equals(cmd)) {
        } else if ("unsubscibe-topic".equals(cmd)) {
        } else if ("accept-time".equals(cmd)) {
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage result) {
        DebugLog.verbose(TAG, "onReceiveRegisterResult is called. " + result.toString());

        // Only the register command is acted on; results of other commands are just logged.
        String command = result.getCommand();

        if ("register".equals(command)) {
            List<String> args = result.getCommandArguments();
            // The first argument is the reg id; with no arguments, null is passed on as the token.
            String cmdArg1 = ((args != null && args.size() > 0) ? args.get(0) : null);
            DebugLog.info(TAG, "regId: " + cmdArg1);
            RegisterDeviceManager.getInstance().setPushToken(PushUtils.PushType.TYPE_XIAOMI, cmdArg1);

            // The alias is the device id, as in the JPush receiver, and the third argument is left
            // null.
            MiPushClient.setAlias(context, DeviceUtils2.getDeviceId(context), null);
        }
    }

    /**
     * Handles pass-through messages, which the SDK does not display, so this builds the
     * notification itself before reporting the view.
     */
    private void handleCustomMsg(Context context, MiPushMessage message) {
        if (null == message) {
            return;
        }

        PushMessage pushMessage = parseMsg(message.getContent());
        if (null != pushMessage) {
            NotificationBarManager.getInstance().showPushNotification(pushMessage);

            HashMap<String, String> reportMap = new HashMap<>();
            reportMap.put("type", "view");
            reportMap.put("", "" + pushMessage.pushId);
            reportMap.put("platform", "1");
            StatReporter.reportEventMap(context, "Push", reportMap);
        }
    }

    private void handleNotificationMsg(Context context, MiPushMessage message) {
        if (null == context || null == message) {
            return;
        }

        PushMessage pushMessage = parseMsg(message.getContent());
        if (null != pushMessage) {
            // Uses the same extras as the Huawei and JPush receivers, so NotificationClickReceiver
            // treats a tap the same whichever service sent it.
            Intent intent = new Intent(NotificationClickReceiver.ACTION_CLICK);
            Bundle bundle = new Bundle();
            bundle.putString(NotificationClickReceiver.TYPE_KEY, NotificationClickReceiver.TYPE_PUSH);
            bundle.putParcelable(NotificationClickReceiver.PUSH_MESSAGE_KEY, pushMessage);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    private PushMessage parseMsg(String msg) {
        // Empty or null content returns null without calling JsonUtils, and every caller checks
        // for null before use.
        if ( TextUtils.isEmpty( msg ) ) {
            return null;
        }

        return JsonUtils.parseObject(msg, PushMessage.class);
    }
}
