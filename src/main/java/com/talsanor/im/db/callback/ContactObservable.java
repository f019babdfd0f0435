/*
 * Tells every registered ContactInfoCallback that a stored contact changed, holding the observer
 * list's lock throughout.
 */
package com.talsanor.im.db.callback;

import android.database.Observable;

import com.talsanor.im.mapping.respond.ContactInfo;

/**
 * Listeners for changes to a stored contact.
 */
public class ContactObservable extends Observable<ContactInfoCallback> {

    public void notifyContactChanged(ContactInfo contactInfo) {
        synchronized (mObservers) {
            // Walks from the end, so a listener that unregisters itself during the call shifts no
            // entry still to be visited.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onContactChanged(contactInfo);
            }
        }
    }
}
