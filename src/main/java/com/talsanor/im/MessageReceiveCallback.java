package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.talsanor.im.mapping.IMMessage;

/**
 * Binder interface of the message service (received messages). The service runs in the app's process, so the
 * stub is handed over as a local binder and no proxy is needed.
 */
public interface MessageReceiveCallback extends IInterface {
    public void onMessageReceived(IMMessage imMessage) throws RemoteException;

    public abstract class MessageReceiveCallbackStub extends Binder implements MessageReceiveCallback {
        private static final String DESCRIPTOR = "com.talsanor.im.IMessageReceiveCallback";

        public MessageReceiveCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageReceiveCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MessageReceiveCallback ? (MessageReceiveCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
