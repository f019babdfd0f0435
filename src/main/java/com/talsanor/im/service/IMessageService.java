package com.talsanor.im.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.talsanor.im.EventCallback;
import com.talsanor.im.GetContactInfoCallback;
import com.talsanor.im.GetHistoryMsgCallback;
import com.talsanor.im.GetSessionCallback;
import com.talsanor.im.GetSessionListCallback;
import com.talsanor.im.MessageReceiveCallback;
import com.talsanor.im.MessageSendCallback;
import com.talsanor.im.RequestBaseCallback;
import com.talsanor.im.SetMsgReadCallback;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.request.GetContactInfoMsg;
import com.talsanor.im.mapping.request.GetHistoryMsg;
import com.talsanor.im.mapping.request.GetSessionListMsg;
import com.talsanor.im.mapping.request.GetSessionMsg;
import com.talsanor.im.mapping.request.LoginMsg;
import com.talsanor.im.mapping.request.SetMsgReadMsg;

/**
 * Binder interface of MessageService: MessageService implements the stub, MessageManager binds to
 * it. The service runs in the app's process, so asInterface hands back the local stub.
 */
public interface IMessageService extends IInterface {
    void registerConnectionListener(MessageSendCallback cb) throws RemoteException;
    void unregisterConnectionListener(MessageSendCallback cb) throws RemoteException;
    void registerSessionListener(MessageReceiveCallback cb) throws RemoteException;
    void unregisterSessionListener(MessageReceiveCallback cb) throws RemoteException;
    void registerGroupListener(RequestBaseCallback cb) throws RemoteException;
    void unregisterGroupListener(RequestBaseCallback cb) throws RemoteException;
    void registerFriendListener(GetSessionListCallback cb) throws RemoteException;
    void unregisterFriendListener(GetSessionListCallback cb) throws RemoteException;
    void registerMessageListener(GetHistoryMsgCallback cb) throws RemoteException;
    void unregisterMessageListener(GetHistoryMsgCallback cb) throws RemoteException;
    void registerReceiptListener(GetSessionCallback cb) throws RemoteException;
    void unregisterReceiptListener(GetSessionCallback cb) throws RemoteException;
    void registerStatusListener(GetContactInfoCallback cb) throws RemoteException;
    void unregisterStatusListener(GetContactInfoCallback cb) throws RemoteException;
    void registerTypingListener(EventCallback cb) throws RemoteException;
    void unregisterTypingListener(EventCallback cb) throws RemoteException;
    void registerReadListener(SetMsgReadCallback cb) throws RemoteException;
    void unregisterReadListener(SetMsgReadCallback cb) throws RemoteException;
    void login(LoginMsg loginMsg) throws RemoteException;
    void logout() throws RemoteException;
    void sendMessage(IMMessage msg) throws RemoteException;
    void requestSessionList(GetSessionListMsg getSessionListMsg) throws RemoteException;
    void requestHistory(GetHistoryMsg getHistoryMsg) throws RemoteException;
    void requestSession(GetSessionMsg getSessionMsg) throws RemoteException;
    void requestContactInfo(GetContactInfoMsg getContactInfoMsg) throws RemoteException;
    void markMessageRead(SetMsgReadMsg setMsgReadMsg) throws RemoteException;

    int getUnreadCount() throws RemoteException;
    void revokeMessage(IMMessage msg) throws RemoteException;
    void setAccount(String sessionId, int unreadCount) throws RemoteException;
    void setHeartbeatInterval(int interval) throws RemoteException;
    void close() throws RemoteException;

    public abstract class MessageServiceStub extends Binder implements IMessageService {
        private static final String DESCRIPTOR = "com.talsanor.im.service.IMessageService";

        public MessageServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMessageService ? (IMessageService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
