package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.talsanor.im.mapping.respond.SetMsgReadMsgRet;

/**
 * Binder interface of the message service (set-read results). The service runs in the app's process, so the
 * stub is handed over as a local binder and no proxy is needed.
 */
public interface SetMsgReadCallback extends IInterface {
    public void onSetMsgReadResult(int cmd, int msgSequenceId, SetMsgReadMsgRet ret) throws RemoteException;

    public abstract class SetMsgReadCallbackStub extends Binder implements SetMsgReadCallback {
        private static final String DESCRIPTOR = "com.talsanor.im.ISetMsgReadCallback";

        public SetMsgReadCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SetMsgReadCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SetMsgReadCallback ? (SetMsgReadCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
