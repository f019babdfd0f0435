/*
 * Carries a command code, a sequence id and an optional GetSessionMsgRet across processes through
 * Binder. The receiving side extends the abstract stub with an onSessionMsg body and exposes it as
 * an IBinder. The sending side obtains a GetSessionCallback from that binder via asInterface and
 * calls onSessionMsg. The proxy packs the arguments as transaction 1, which onTransact unpacks
 * before calling the implementation.
 */
package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talsanor.im.mapping.respond.GetSessionMsgRet;

public interface GetSessionCallback extends IInterface {
    public void onSessionMsg(int cmd, int msgSequenceId, GetSessionMsgRet data) throws RemoteException;

    public abstract class GetSessionCallbackStub extends Binder implements GetSessionCallback {
        /**
         * The proxy writes this token and the stub enforces it. Each literal copy in this file has
         * to stay equal to it.
         */
        private static final String DESCRIPTOR = "com.talsanor.im.IGetSessionCallback";
        static final int TRANSACTION_onSessionMsg = 1;

        /**
         * A stub in the same process is returned as is, and calls on it are plain method calls.
         * Otherwise a proxy is created, and null maps to null.
         */
        public static GetSessionCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.talsanor.im.IGetSessionCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof GetSessionCallback)) {
                return new GetSessionCallbackProxy(iBinder);
            }
            return (GetSessionCallback) queryLocalInterface;
        }

        /**
         * Attaching under the descriptor lets queryLocalInterface hand back this stub.
         */
        public GetSessionCallbackStub() {
            attachInterface(this, "com.talsanor.im.IGetSessionCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            GetSessionMsgRet getSessionMsgRet;
            switch (code) {
                // Matches TRANSACTION_onSessionMsg and the code used by the proxy.
                case 1:
                    // Reads must mirror the proxy's write order: token, cmd, sequence id, presence flag,
                    // then payload.
                    data.enforceInterface("com.talsanor.im.IGetSessionCallback");
                    int cmd = data.readInt();
                    int msgSequenceId = data.readInt();
                    if (data.readInt() != 0) {
                        getSessionMsgRet = GetSessionMsgRet.CREATOR.createFromParcel(data);
                    } else {
                        getSessionMsgRet = null;
                    }
                    onSessionMsg(cmd, msgSequenceId, getSessionMsgRet);
                    // Tells the proxy the call finished without an exception.
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query from the other side.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.talsanor.im.IGetSessionCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class GetSessionCallbackProxy implements GetSessionCallback {
            private IBinder remote;

            GetSessionCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.talsanor.im.IGetSessionCallback";
            }

            @Override
            public void onSessionMsg(int cmd, int msgSequenceId, GetSessionMsgRet data) throws RemoteException {
                // args carries the arguments and reply the answer.
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    args.writeInterfaceToken("com.talsanor.im.IGetSessionCallback");
                    args.writeInt(cmd);
                    args.writeInt(msgSequenceId);
                    // Encodes null as 0, and anything else as 1 followed by the object, which the
                    // stub decodes the same way.
                    if (data != null) {
                        args.writeInt(1);
                        data.writeToParcel(args, 0);
                    } else {
                        args.writeInt(0);
                    }
                    // Synchronous transaction: flags 0 blocks until onTransact has completed.
                    this.remote.transact(1, args, reply, 0);
                    // Throws here any exception the stub side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }
        }
    }
}
