/*
 * Reports a sent message for a session, or the failure's response JSON, code and message.
 */
package com.zaldeto.reader.message.chat.callback;

import com.talsanor.im.mapping.IMMessage;

public interface SendCallback {
    void onSent(String sessionId, IMMessage msg);

    void onSendFailed(String sessionId, String responseJson, int code, String message);
}
