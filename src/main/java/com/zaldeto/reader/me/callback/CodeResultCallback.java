/*
 * Delivers either an integer code or a message string.
 */
package com.zaldeto.reader.me.callback;

public interface CodeResultCallback {
    void onCodeReceived(int code);
    void onMessageReceived(String message);
}
