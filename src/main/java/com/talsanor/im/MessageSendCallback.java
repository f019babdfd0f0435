package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.talsanor.im.mapping.respond.IMMessageRet;

/**
 * Binder interface of the message service (send results). The service runs in the app's process, so the
 * stub is handed over as a local binder and no proxy is needed.
 */
public interface MessageSendCallback extends IInterface {
    public void onSendSuccess(int msgSequenceId, IMMessageRet ret) throws RemoteException;

    public void onSendProgress(int msgSequenceId, int progress, int totalSize) throws RemoteException;

    public void onSendError(int msgSequenceId, int errorCode) throws RemoteException;

    public abstract class MessageSendCallbackStub extends Binder implements MessageSendCallback {
        private static final String DESCRIPTOR = "com.talsanor.im.IMessageSendCallback";

        public MessageSendCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageSendCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MessageSendCallback ? (MessageSendCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
