/*
 * Forwards each payload item of every message from the push connection to the host app as a
 * separate broadcast, and does nothing on connect or disconnect. handleMessage returns true unless
 * building or sending a broadcast throws; in that case the error is logged and false is returned.
 */
package com.qihoo.pushsdk.observer;

import android.content.Context;
import android.content.Intent;
import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.message.PushPayloadItem;
import com.qihoo.pushsdk.e.PushConnectionListener;
import com.qihoo.pushsdk.log.PushLog;

public class PushMessageObserverImp implements PushConnectionListener {
    private static final String TAG = "PushMessageObserverImp";
    private Context context;

    public PushMessageObserverImp(Context context) {
        this.context = context;
    }

    @Override // com.qihoo.pushsdk.e.PushConnectionListener
    public void onConnected() {
    }

    @Override // com.qihoo.pushsdk.e.PushConnectionListener
    public void onDisconnected() {
    }

    @Override // com.qihoo.pushsdk.e.PushConnectionListener
    public boolean handleMessage(PushMessage2 message) {
        PushLog.debug(TAG, String.format("onReceivePushMessage message:%s", message.toString()));
        return sendMessageBroadcast(message);
    }

    private boolean sendMessageBroadcast(PushMessage2 message) {
        PushLog.debug(TAG, String.format("sendByMessager : message:%s", message.toString()));
        boolean success = true;
        try {
            try {
                // A message with no items sends nothing and still reports true.
                for (PushPayloadItem pushPayloadItem : message.getItems()) {
                    PushLog.debug(TAG, "PushMessageObserver.PUSH_MESSAGE_RECV");
                    Intent intent = new Intent();
                    intent.setAction("com.qihoo.psdk.app.msg");
                    // Setting the package limits delivery to receivers inside this app.
                    intent.setPackage(this.context.getPackageName());
                    intent.addFlags(268435456);
                    // The payload bytes are decoded with the platform default charset.
                    intent.putExtra("payload", new String(pushPayloadItem.getData()));
                    this.context.sendBroadcast(intent);
                }
                success = true;
            } catch (Exception e) {
                PushLog.error(TAG, e.toString(), e);
                success = false;
            }
        } catch (Throwable th) {
            // any other throwable is swallowed; the result stays as last set
        }
        return success;
    }
}
