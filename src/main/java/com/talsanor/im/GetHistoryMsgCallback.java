/*
 * Binder callback that hands over a command code, a sequence id and an optional GetHistoryMsgRet
 * between processes. A receiver subclasses the abstract stub and implements onHistoryMsg, then
 * passes the stub on as an IBinder. A sender turns that binder into a GetHistoryMsgCallback
 * through asInterface. The proxy marshals each call into transaction 1, and onTransact unmarshals
 * it in the same order before calling onHistoryMsg.
 */
package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talsanor.im.mapping.respond.GetHistoryMsgRet;

public interface GetHistoryMsgCallback extends IInterface {
    public void onHistoryMsg(int cmd, int msgSequenceId, GetHistoryMsgRet data) throws RemoteException;

    public abstract class GetHistoryMsgCallbackStub extends Binder implements GetHistoryMsgCallback {
        /**
         * Token checked on every call. The repeated string literals below must match it exactly,
         * or enforceInterface throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.talsanor.im.IGetHistoryMsgCallback";
        static final int TRANSACTION_onHistoryMsg = 1;

        /**
         * Returns the stub directly when it lives in this process, avoiding a Parcel round trip.
         * Otherwise it builds a proxy, and a null binder yields null.
         */
        public static GetHistoryMsgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.talsanor.im.IGetHistoryMsgCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof GetHistoryMsgCallback)) {
                return new GetHistoryMsgCallbackProxy(binder);
            }
            return (GetHistoryMsgCallback) queryLocalInterface;
        }

        /**
         * attachInterface is what makes queryLocalInterface return this object in asInterface.
         */
        public GetHistoryMsgCallbackStub() {
            attachInterface(this, "com.talsanor.im.IGetHistoryMsgCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            GetHistoryMsgRet getHistoryMsgRet;
            switch (code) {
                // Same code the proxy passes to transact, equal to TRANSACTION_onHistoryMsg.
                case 1:
                    // Reads must mirror the proxy's write order: token, cmd, sequence id, presence flag,
                    // then payload.
                    data.enforceInterface("com.talsanor.im.IGetHistoryMsgCallback");
                    int cmd = data.readInt();
                    int msgSequenceId = data.readInt();
                    if (data.readInt() != 0) {
                        getHistoryMsgRet = GetHistoryMsgRet.CREATOR.createFromParcel(data);
                    } else {
                        getHistoryMsgRet = null;
                    }
                    onHistoryMsg(cmd, msgSequenceId, getHistoryMsgRet);
                    // Signals success to the proxy's readException.
                    reply.writeNoException();
                    return true;
                // Reports the descriptor to a caller that asks which interface this binder
                // implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.talsanor.im.IGetHistoryMsgCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class GetHistoryMsgCallbackProxy implements GetHistoryMsgCallback {
            private IBinder remote;

            GetHistoryMsgCallbackProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.talsanor.im.IGetHistoryMsgCallback";
            }

            @Override
            public void onHistoryMsg(int cmd, int msgSequenceId, GetHistoryMsgRet data) throws RemoteException {
                // args carries the arguments and reply the answer.
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    args.writeInterfaceToken("com.talsanor.im.IGetHistoryMsgCallback");
                    args.writeInt(cmd);
                    args.writeInt(msgSequenceId);
                    // A leading 1 says a GetHistoryMsgRet follows and a 0 says null, matching the
                    // stub's check.
                    if (data != null) {
                        args.writeInt(1);
                        data.writeToParcel(args, 0);
                    } else {
                        args.writeInt(0);
                    }
                    // With flags 0 the caller waits until the other side has handled the call.
                    this.remote.transact(1, args, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so the parcels go back to the pool on every path,
                    // including exceptions.
                    reply.recycle();
                    args.recycle();
                }
            }
        }
    }
}
