/*
 * Callback contract for push errors, response timeouts, incoming messages and connection resets.
 */
package com.qihoo.pushsdk.event;

import com.qihoo.pushsdk.message.PushMessage2;

public interface EventListener {
    void onError(String error);

    void onEventTimeout(ResponseTimeoutEvent event);

    void onMessage(PushMessage2 message);

    void onReset();
}
