/*
 * Declares the in-process binder contract of the message service: register and unregister calls
 * for each callback type, calls that log in, send a message or ask the server for sessions,
 * history, contacts or read marks, and local helpers for sequence ids and stored messages.
 * MessageServiceStub is the base an implementation extends; asInterface returns it only when the
 * binder holds a local object attached under this descriptor.
 */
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
    /**
     * Listener calls come in register and unregister pairs, one pair per callback interface, nine
     * pairs in all.
     */
    void registerSendListener(MessageSendCallback cb) throws RemoteException;
    void unregisterSendListener(MessageSendCallback cb) throws RemoteException;
    void registerReceiveListener(MessageReceiveCallback cb) throws RemoteException;
    void unregisterReceiveListener(MessageReceiveCallback cb) throws RemoteException;
    void registerRequestListener(RequestBaseCallback cb) throws RemoteException;
    void unregisterRequestListener(RequestBaseCallback cb) throws RemoteException;
    void registerSessionListListener(GetSessionListCallback cb) throws RemoteException;
    void unregisterSessionListListener(GetSessionListCallback cb) throws RemoteException;
    void registerHistoryListener(GetHistoryMsgCallback cb) throws RemoteException;
    void unregisterHistoryListener(GetHistoryMsgCallback cb) throws RemoteException;
    void registerSessionListener(GetSessionCallback cb) throws RemoteException;
    void unregisterSessionListener(GetSessionCallback cb) throws RemoteException;
    void registerContactInfoListener(GetContactInfoCallback cb) throws RemoteException;
    void unregisterContactInfoListener(GetContactInfoCallback cb) throws RemoteException;
    void registerEventListener(EventCallback cb) throws RemoteException;
    void unregisterEventListener(EventCallback cb) throws RemoteException;
    void registerReadListener(SetMsgReadCallback cb) throws RemoteException;
    void unregisterReadListener(SetMsgReadCallback cb) throws RemoteException;
    /**
     * Requests take the parcelable request objects; none of these returns a value.
     */
    void login(LoginMsg loginMsg) throws RemoteException;
    void logout() throws RemoteException;
    void sendMessage(IMMessage msg) throws RemoteException;
    void requestSessionList(GetSessionListMsg getSessionListMsg) throws RemoteException;
    void requestHistory(GetHistoryMsg getHistoryMsg) throws RemoteException;
    void requestSession(GetSessionMsg getSessionMsg) throws RemoteException;
    void requestContactInfo(GetContactInfoMsg getContactInfoMsg) throws RemoteException;
    void markMessageRead(SetMsgReadMsg setMsgReadMsg) throws RemoteException;

    /**
     * Returns an int id; the send, request and read callbacks and deleteMessage all identify a
     * message by an int msgSequenceId.
     */
    int nextSequenceId() throws RemoteException;
    void insertIMMessageToSql(IMMessage msg) throws RemoteException;
    /**
     * Scoped to one session and one message type together.
     */
    void deleteMessagesOfType(String sessionId, int msgType) throws RemoteException;
    void deleteMessage(int msgSequenceId) throws RemoteException;
    void reconnectIfNeeded() throws RemoteException;

    /**
     * Abstract: a concrete service supplies every method of the interface, and this class supplies
     * only the binder plumbing.
     */
    public abstract class MessageServiceStub extends Binder implements IMessageService {
        private static final String DESCRIPTOR = "com.talsanor.im.service.IMessageService";

        public MessageServiceStub() {
            // Attaching itself under DESCRIPTOR is what lets queryLocalInterface find this object;
            // without it asInterface returns null.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or one attached under another descriptor, gives null
            // rather than a proxy, so callers must check for null.
            return local instanceof IMessageService ? (IMessageService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
