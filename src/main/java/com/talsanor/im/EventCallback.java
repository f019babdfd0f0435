package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the message service (IM stat events). The service runs in the app's process, so the
 * stub is handed over as a local binder and no proxy is needed.
 */
public interface EventCallback extends IInterface {
    public void onEvent(String eventId, String params) throws RemoteException;

    public abstract class EventCallbackStub extends Binder implements EventCallback {
        private static final String DESCRIPTOR = "com.talsanor.im.IEventCallback";

        public EventCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EventCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EventCallback ? (EventCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
