/*
 * Runs the IM messaging engine inside an Android service and exposes it to clients through a
 * binder stub. Most stub methods forward to the one shared MessageController. login also
 * configures MessageHelper, MessageSqlManager and OssManager, and the event listener pair goes to
 * the ImStatManager singleton instead. The controller is created, started and announced by
 * broadcast in onCreate, and stopped and dropped in onDestroy. Clients bind, register the
 * callbacks they need, then call login and the send and request methods.
 */
package com.talsanor.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.talsanor.im.EventCallback;
import com.talsanor.im.GetContactInfoCallback;
import com.talsanor.im.GetHistoryMsgCallback;
import com.talsanor.im.GetSessionCallback;
import com.talsanor.im.GetSessionListCallback;
import com.talsanor.im.MessageReceiveCallback;
import com.talsanor.im.MessageSendCallback;
import com.talsanor.im.RequestBaseCallback;
import com.talsanor.im.SetMsgReadCallback;
import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.request.GetContactInfoMsg;
import com.talsanor.im.mapping.request.GetHistoryMsg;
import com.talsanor.im.mapping.request.GetSessionListMsg;
import com.talsanor.im.mapping.request.GetSessionMsg;
import com.talsanor.im.mapping.request.LoginMsg;
import com.talsanor.im.mapping.request.SetMsgReadMsg;
import com.talsanor.im.manager.ImStatManager;
import com.talsanor.im.manager.MessageController;
import com.talsanor.im.manager.MessageHelper;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.oss.OssManager;

public class MessageService extends Service {

    private final static String TAG = "MessageService";
    /**
     * Non-null only between initEngine and releaseEngine. Every stub method except the event
     * listener pair dereferences it, so a client call arriving after onDestroy clears it throws
     * NullPointerException.
     */
    private MessageController messageEngine = null;
    /**
     * The stub adds no fields and reads messageEngine at call time, so it can be created with the
     * service before the engine exists.
     */
    private IMessageService.MessageServiceStub binder = new IMessageService.MessageServiceStub() {

        @Override
        public void registerSendListener(MessageSendCallback cb) throws RemoteException {
            // The register and unregister pairs below hand the callback straight to the
            // controller's add and remove methods; the service keeps no list of its own.
            messageEngine.addSendCallback(cb);
        }

        @Override
        public void unregisterSendListener(MessageSendCallback cb) throws RemoteException {
            messageEngine.removeSendCallback(cb);
        }

        @Override
        public void registerReceiveListener(MessageReceiveCallback cb) throws RemoteException {
            messageEngine.addReceiveCallback(cb);
        }

        @Override
        public void unregisterReceiveListener(MessageReceiveCallback cb) throws RemoteException {
            messageEngine.removeReceiveCallback(cb);
        }

        @Override
        public void registerRequestListener(RequestBaseCallback cb) throws RemoteException {
            messageEngine.addRequestCallback(cb);
        }

        @Override
        public void unregisterRequestListener(RequestBaseCallback cb) throws RemoteException {
            messageEngine.removeRequestCallback(cb);
        }

        @Override
        public void registerSessionListListener(GetSessionListCallback cb) throws RemoteException {
            messageEngine.addSessionListCallback(cb);
        }

        @Override
        public void unregisterSessionListListener(GetSessionListCallback cb) throws RemoteException {
            messageEngine.removeSessionListCallback(cb);
        }

        @Override
        public void registerHistoryListener(GetHistoryMsgCallback cb) throws RemoteException {
            messageEngine.addHistoryCallback(cb);
        }

        @Override
        public void unregisterHistoryListener(GetHistoryMsgCallback cb) throws RemoteException {
            messageEngine.removeHistoryCallback(cb);
        }

        @Override
        public void registerSessionListener(GetSessionCallback cb) throws RemoteException {
            messageEngine.addSessionCallback(cb);
        }

        @Override
        public void unregisterSessionListener(GetSessionCallback cb) throws RemoteException {
            messageEngine.removeSessionCallback(cb);
        }

        @Override
        public void registerContactInfoListener(GetContactInfoCallback cb) throws RemoteException {
            messageEngine.addContactCallback(cb);
        }

        @Override
        public void unregisterContactInfoListener(GetContactInfoCallback cb) throws RemoteException {
            messageEngine.removeContactCallback(cb);
        }

        @Override
        public void registerEventListener(EventCallback cb) throws RemoteException {
            // Event listeners are kept by the process-wide ImStatManager rather than the
            // controller, so this pair does not touch messageEngine; releaseEngine calls
            // ImStatManager.destroy.
            ImStatManager.getInstance().addListener(cb);
        }

        @Override
        public void unregisterEventListener(EventCallback cb) throws RemoteException {
            ImStatManager.getInstance().removeListener(cb);
        }

        @Override
        public void registerReadListener(SetMsgReadCallback cb) throws RemoteException {
            messageEngine.addSetReadCallback(cb);
        }

        @Override
        public void unregisterReadListener(SetMsgReadCallback cb) throws RemoteException {
            messageEngine.removeSetReadCallback(cb);
        }

        @Override
        public void login(LoginMsg loginMsg) throws RemoteException {
            // loginMsg must be non-null. Its address and user id are stored before the login is
            // handed to the controller, so sendLogin runs with them already set; the STS URL is
            // given to OssManager only after sendLogin returns.
            MessageHelper.getInstance(getApplicationContext()).setIpAndPort(loginMsg.ip,loginMsg.port);
            MessageSqlManager.setUserId(loginMsg.userId);
            messageEngine.sendLogin(loginMsg);
            OssManager.getInstance().setStsUrl(loginMsg.stsUrl);
        }

        @Override
        public void logout() throws RemoteException {
            messageEngine.logout();
        }

        @Override
        public void sendMessage(IMMessage msg) throws RemoteException {
            messageEngine.sendIMMessage(msg);
        }

        @Override
        public void requestSessionList(GetSessionListMsg getSessionListMsg) throws RemoteException {
            messageEngine.sendGetSessionList(getSessionListMsg);
        }

        @Override
        public void requestHistory(GetHistoryMsg getHistoryMsg) throws RemoteException {
            messageEngine.sendGetHistory(getHistoryMsg);
        }

        @Override
        public void requestSession(GetSessionMsg getSessionMsg) throws RemoteException {
            messageEngine.sendGetSession(getSessionMsg);
        }

        @Override
        public void requestContactInfo(GetContactInfoMsg getContactInfoMsg) throws RemoteException {
            messageEngine.sendGetContactInfo(getContactInfoMsg);
        }

        @Override
        public void markMessageRead(SetMsgReadMsg setMsgReadMsg) throws RemoteException {
            messageEngine.sendSetMsgRead(setMsgReadMsg);
        }

        @Override
        public int nextSequenceId() throws RemoteException {
            // The id comes from the single controller that every bound client shares through the
            // same binder.
            return messageEngine.nextSequenceId();
        }

        @Override
        public void insertIMMessageToSql(IMMessage msg) throws RemoteException {
            messageEngine.insertIMMessageToSql(msg);
        }

        @Override
        public void deleteMessagesOfType(String sessionId, int msgType) throws RemoteException {
            messageEngine.deleteMessagesOfType(sessionId, msgType);
        }

        @Override
        public void deleteMessage(int msgSequenceId) throws RemoteException {
            messageEngine.deleteMessage(msgSequenceId);
        }

        @Override
        public void reconnectIfNeeded() throws RemoteException {
            messageEngine.reconnectIfNeeded();
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before onBind, so the engine is running before any client gets
        // the binder.
        initEngine();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every intent gets the same stub, so all clients share one controller.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseEngine();
    }

    private void initEngine() {
        messageEngine = new MessageController(getApplicationContext());
        messageEngine.start();
        // Sent only after start returns, so receivers of MESSAGE_SERVICE_CREATE_SUCCESS_ACTION can
        // rely on the engine existing; the intent carries no extras.
        sendBroadcast(new Intent(MessageManager.MESSAGE_SERVICE_CREATE_SUCCESS_ACTION));
    }

    private void releaseEngine() {
        // The null check skips stop when no engine was created; ImStatManager.destroy runs either
        // way.
        if (messageEngine != null) {
            messageEngine.stop();
            messageEngine = null;
        }
        ImStatManager.destroy();
    }
}
