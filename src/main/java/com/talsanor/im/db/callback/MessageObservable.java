package com.talsanor.im.db.callback;

import android.database.Observable;

/**
 * Listeners for changes to a session's stored messages; each is told the session id.
 */
public class MessageObservable extends Observable<StringCallback> {

    public void notifyMessageChanged(String sessionId) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onMessageChanged(sessionId);
            }
        }
    }
}
