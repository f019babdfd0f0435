package com.zaldeto.reader.me.callback;

import com.zaldeto.reader.me.cachedb.PersonInfoEntity;

/**
 * Result of a task request: either a task entity or a message.
 */
public interface TaskResultCallback {
    void onTaskReceived(PersonInfoEntity task);
    void onMessageReceived(String message);
}
