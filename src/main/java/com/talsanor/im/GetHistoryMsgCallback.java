package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talsanor.im.mapping.respond.GetHistoryMsgRet;

/**
 * Binder interface delivering history-message results across processes: type, code and an optional
 * GetHistoryMsgRet.
 */
public interface GetHistoryMsgCallback extends IInterface {
    public void onHistoryMsg(int type, int code, GetHistoryMsgRet data) throws RemoteException;

    public abstract class GetHistoryMsgCallbackStub extends Binder implements GetHistoryMsgCallback {
        /**
         * Interface token. It must match exactly in stub and proxy on both sides, or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.talsanor.im.IGetHistoryMsgCallback";
        static final int TRANSACTION_onHistoryMsg = 1;

        /**
         * A null binder gives null. A same-process binder returns the local stub directly with no
         * parceling; otherwise a proxy is returned.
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
                case 1:
                    // Reads must mirror the proxy's write order: token, type, code, presence flag,
                    // then payload.
                    data.enforceInterface("com.talsanor.im.IGetHistoryMsgCallback");
                    int readInt = data.readInt();
                    int readInt2 = data.readInt();
                    // A flag of 0 means the sender passed null data.
                    if (data.readInt() != 0) {
                        getHistoryMsgRet = GetHistoryMsgRet.CREATOR.createFromParcel(data);
                    } else {
                        getHistoryMsgRet = null;
                    }
                    onHistoryMsg(readInt, readInt2, getHistoryMsgRet);
                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION, which answers descriptor queries.
                case 1598968902:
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
            public void onHistoryMsg(int type, int code, GetHistoryMsgRet data) throws RemoteException {
                // obtain carries the arguments and obtain2 the reply.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.talsanor.im.IGetHistoryMsgCallback");
                    obtain.writeInt(type);
                    obtain.writeInt(code);
                    if (data != null) {
                        obtain.writeInt(1);
                        data.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, blocking until onTransact returns. Code 1
                    // must match the stub's case 1.
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    obtain2.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
