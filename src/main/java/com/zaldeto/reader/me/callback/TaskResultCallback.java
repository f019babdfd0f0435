package com.zaldeto.reader.me.callback;

import com.zaldeto.reader.me.cachedb.PersonInfoEntity;

/**
 * Result of a personal info request: either the user's info or a message.
 */
public interface TaskResultCallback {
    void onPersonInfoReceived(PersonInfoEntity info);
    void onMessageReceived(String message);
}
