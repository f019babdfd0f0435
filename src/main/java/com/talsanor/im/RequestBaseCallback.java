package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.talsanor.im.mapping.respond.BaseMsgRet;

/**
 * Binder interface of the message service (request results). The service runs in the app's process, so the
 * stub is handed over as a local binder and no proxy is needed.
 */
public interface RequestBaseCallback extends IInterface {
    public void onRequestSuccess(int cmd, int msgSequenceId, BaseMsgRet ret) throws RemoteException;

    public void onRequestFailed(int cmd, int msgSequenceId, int errorCode) throws RemoteException;

    public abstract class RequestBaseCallbackStub extends Binder implements RequestBaseCallback {
        private static final String DESCRIPTOR = "com.talsanor.im.IRequestBaseCallback";

        public RequestBaseCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RequestBaseCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RequestBaseCallback ? (RequestBaseCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
