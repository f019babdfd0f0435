/*
 * Binder callback that delivers a command code, a sequence id and an optional GetSessionListMsgRet
 * from one process to another. A receiver extends the abstract stub with an onSessionList body and
 * passes it out as an IBinder. The sender converts that binder with asInterface and calls
 * onSessionList. The proxy serializes the call as transaction 1, and the stub's onTransact
 * deserializes it in the same order and invokes the implementation.
 */
package com.talsanor.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talsanor.im.mapping.respond.GetSessionListMsgRet;

public interface GetSessionListCallback extends IInterface {
    public void onSessionList(int cmd, int msgSequenceId, GetSessionListMsgRet data) throws RemoteException;

    public abstract class GetSessionListCallbackStub extends Binder implements GetSessionListCallback {
        /**
         * Interface token shared by both sides. The literal copies in this file must match it
         * character for character, or the stub rejects calls.
         */
        private static final String DESCRIPTOR = "com.talsanor.im.IGetSessionListCallback";
        static final int TRANSACTION_onSessionList = 1;

        /**
         * Gives back the local stub when the binder belongs to this process, so no marshalling
         * takes place. Otherwise the binder is wrapped in a proxy, and a null binder returns null.
         */
        public static GetSessionListCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.talsanor.im.IGetSessionListCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof GetSessionListCallback)) {
                return new GetSessionListCallbackProxy(iBinder);
            }
            return (GetSessionListCallback) queryLocalInterface;
        }

        /**
         * Binding this object to the descriptor is what makes the local lookup in asInterface
         * succeed.
         */
        public GetSessionListCallbackStub() {
            attachInterface(this, "com.talsanor.im.IGetSessionListCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            GetSessionListMsgRet getSessionListMsgRet;
            switch (code) {
                // Equal to TRANSACTION_onSessionList and to the code the proxy sends.
                case 1:
                    // Reads must mirror the proxy's write order: token, cmd, sequence id, presence flag,
                    // then payload.
                    data.enforceInterface("com.talsanor.im.IGetSessionListCallback");
                    int cmd = data.readInt();
                    int msgSequenceId = data.readInt();
                    if (data.readInt() != 0) {
                        getSessionListMsgRet = GetSessionListMsgRet.CREATOR.createFromParcel(data);
                    } else {
                        getSessionListMsgRet = null;
                    }
                    onSessionList(cmd, msgSequenceId, getSessionListMsgRet);
                    // Success marker that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor when asked which interface this binder implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.talsanor.im.IGetSessionListCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class GetSessionListCallbackProxy implements GetSessionListCallback {
            private IBinder remote;

            GetSessionListCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.talsanor.im.IGetSessionListCallback";
            }

            @Override
            public void onSessionList(int cmd, int msgSequenceId, GetSessionListMsgRet data) throws RemoteException {
                // args carries the arguments and reply the answer.
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    args.writeInterfaceToken("com.talsanor.im.IGetSessionListCallback");
                    args.writeInt(cmd);
                    args.writeInt(msgSequenceId);
                    // The int before the payload distinguishes null (0) from a present
                    // GetSessionListMsgRet (1).
                    if (data != null) {
                        args.writeInt(1);
                        data.writeToParcel(args, 0);
                    } else {
                        args.writeInt(0);
                    }
                    // Flags 0 mean the call blocks until the stub side returns.
                    this.remote.transact(1, args, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so both pooled parcels are released even when the call
                    // throws.
                    reply.recycle();
                    args.recycle();
                }
            }
        }
    }
}
