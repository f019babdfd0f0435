package com.zaldeto.reader.common.listener;

/**
 * Reports whether an operation succeeded, with a message.
 */
public interface StatusListener {
    void onResult(boolean success, String message);
}
