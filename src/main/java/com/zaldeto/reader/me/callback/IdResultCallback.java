package com.zaldeto.reader.me.callback;

/**
 * Result of a request that yields either an int id or a message.
 */
public interface IdResultCallback {
    void onIdReceived(int id);
    void onMessageReceived(String message);
}
