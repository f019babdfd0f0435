package com.zaldeto.reader.me.callback;

/**
 * Result of a request that yields either an int count or a message.
 */
public interface IdResultCallback {
    void onCountReceived(int count);
    void onMessageReceived(String message);
}
