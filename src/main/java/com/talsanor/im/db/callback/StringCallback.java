/*
 * Callback interface whose single method receives the id of a session whose messages changed.
 */
package com.talsanor.im.db.callback;

/**
 * 字符串结果回调接口。
 */
public interface StringCallback {
    void onMessageChanged(String sessionId);
}
