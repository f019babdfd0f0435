/*
 * Keeps one client-side link to MessageService: it binds to the service, holds the binder
 * interface it gets back, and passes calls through it, and replies come back on the Binder stub
 * objects held in its fields. Sends store a ProgressCallback keyed by sequence id. Queries store
 * an ErrorCallback in a two-level map keyed by a request-type number and then by sequence id.
 * Received messages go to the listeners for their message type, and events go to one
 * SessionCallback. connect() must run first: until onServiceConnected sets messageService, the
 * public methods only log. After an unexpected disconnect the interface is cleared and a new bind
 * follows 500 ms later.
 */
package com.talsanor.im.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.im.EventCallback;
import com.talsanor.im.GetContactInfoCallback;
import com.talsanor.im.GetHistoryMsgCallback;
import com.talsanor.im.GetSessionCallback;
import com.talsanor.im.GetSessionListCallback;
import com.talsanor.im.MessageReceiveCallback;
import com.talsanor.im.MessageSendCallback;
import com.talsanor.im.RequestBaseCallback;
import com.talsanor.im.SetMsgReadCallback;
import com.talsanor.im.callback.SessionCallback;
import com.talsanor.im.callback.ImCallbacks;
import com.talsanor.im.callback.ImCallbacks.ContactInfoCallback;
import com.talsanor.im.callback.ImCallbacks.ErrorCallback;
import com.talsanor.im.callback.ImCallbacks.HistoryCallback;
import com.talsanor.im.callback.ImCallbacks.MessageCallback;
import com.talsanor.im.callback.ImCallbacks.ProgressCallback;
import com.talsanor.im.callback.ImCallbacks.SessionListCallback;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.request.GetContactInfoMsg;
import com.talsanor.im.mapping.request.GetHistoryMsg;
import com.talsanor.im.mapping.request.GetSessionListMsg;
import com.talsanor.im.mapping.request.GetSessionMsg;
import com.talsanor.im.mapping.request.LoginMsg;
import com.talsanor.im.mapping.request.SetMsgReadMsg;
import com.talsanor.im.mapping.respond.BaseMsgRet;
import com.talsanor.im.mapping.respond.GetContactInfoMsgRet;
import com.talsanor.im.mapping.respond.GetHistoryMsgRet;
import com.talsanor.im.mapping.respond.GetSessionListMsgRet;
import com.talsanor.im.mapping.respond.GetSessionMsgRet;
import com.talsanor.im.mapping.respond.IMMessageRet;
import com.talsanor.im.mapping.respond.SetMsgReadMsgRet;
import com.talsanor.im.service.MessageService;
import com.talsanor.im.service.IMessageService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The constructor is private, so getInstance is the only way to get an instance; reset() lets the
 * next getInstance build a new one with empty maps.
 */
public class MessageManager {

    private static final String TAG = "MessageManager";

    /**
     * Only getInstance assigns a new object here, and only reset() sets it back to null.
     */
    private static MessageManager instance = null;
    /**
     * Taken from BaseApplication in the constructor; bindService and unbindService both use it,
     * and Android requires the unbind to name the same connection object that was bound.
     */
    private Context context = null;
    /**
     * Replaced by a new object on every bind, so unbindMessageService always targets the latest
     * connection. Before the first bind it is null, and the catch in unbindMessageService absorbs
     * what unbindService throws.
     */
    private MessageServiceConnection serviceConnection = null;
    /**
     * Set in onServiceConnected and set to null in onServiceDisconnected. Each public method
     * checks it first, and null means log and return.
     */
    private IMessageService messageService = null;

    // keyed by message sequence id
    private Map<Integer, ProgressCallback> sendCallbacks = null;
    // keyed by message type
    private Map<Integer, List<MessageCallback>> messageListeners = null;
    // keyed by request type, then by message sequence id
    private Map<Integer, Map<Integer, ErrorCallback>> requestCallbacks = null;
    /**
     * Holds one listener, not a list: setEventListener replaces any earlier one, and events that
     * arrive while it is null are dropped.
     */
    private SessionCallback eventListener = null;

    /**
     * Success and error end the entry in sendCallbacks, but progress leaves it in place, so
     * several updates can arrive for one send.
     */
    private MessageSendCallback.MessageSendCallbackStub sendResultCallback = new MessageSendCallback.MessageSendCallbackStub() {
        @Override
        public void onSendSuccess(int msgSequence, IMMessageRet resultImMessage) throws RemoteException {
            // The result is delivered before the entry is removed; removing it first would leave
            // dispatchSendResult with nothing to find.
            dispatchSendResult(msgSequence, resultImMessage);
            removeSendCallback(msgSequence);
        }

        @Override
        public void onSendProgress(int msgSequenceId, int progress, int totalSize) throws RemoteException {
            // Passed through unchanged. For example, (7, 40, 100) reaches the callback stored for
            // sequence 7 as onUpdate(7, 40, 100), and the entry stays.
            dispatchSendProgress(msgSequenceId, progress, totalSize);
        }

        @Override
        public void onSendError(int msgSequenceId, int errorCode) throws RemoteException {
            // Same order as on success. Once an error has been delivered, a later progress report
            // for that id finds no entry and is ignored.
            dispatchSendFailure(msgSequenceId, errorCode);
            removeSendCallback(msgSequenceId);
        }
    };
    private MessageReceiveCallback.MessageReceiveCallbackStub messageReceiveCallback = new MessageReceiveCallback.MessageReceiveCallbackStub() {
        @Override
        public void onMessageReceived(IMMessage imMessage) throws RemoteException {
            // If a listener throws, the exception is caught and logged here, so it does not go
            // back over Binder to the service. The listeners after it in the loop are skipped for
            // that message.
            try {
                dispatchReceivedMessage(imMessage);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "IMMessageReceiveCallback error: " + e.getMessage());
            }
        }
    };
    /**
     * Used both for replies that carry only a BaseMsgRet and for failures of any request kind,
     * because the failure path looks up the callback by whatever cmd arrives.
     */
    private RequestBaseCallback.RequestBaseCallbackStub requestResultCallback = new RequestBaseCallback.RequestBaseCallbackStub() {
        @Override
        public void onRequestSuccess(int cmd, int msgSequenceId, BaseMsgRet resultMessage) throws RemoteException {
            // cmd selects the request kind and msgSequenceId the request. For example,
            // getSessionList stores under [1][seq], and a reply of (1, seq, ret) reaches that
            // callback.
            handleBaseResult(cmd, msgSequenceId, resultMessage);
            // Removal runs whether or not a callback was found; removing an id that is absent does
            // nothing.
            removeRequestCallback(cmd, msgSequenceId);
        }

        @Override
        public void onRequestFailed(int cmd, int msgSequenceId, int errorCode) throws RemoteException {
            // A failure is delivered as onError and then ends the request. The callback is
            // removed, so a later result for the same id finds nothing.
            dispatchRequestFailure(cmd, msgSequenceId, errorCode);
            removeRequestCallback(cmd, msgSequenceId);
        }
    };
    /**
     * The typed reply stubs from here on follow one pattern: hand the reply to the matching
     * handler, which checks and casts the stored callback, and then remove the entry. A second
     * reply for the same id therefore finds nothing.
     */
    private GetSessionListCallback.GetSessionListCallbackStub sessionListCallback = new GetSessionListCallback.GetSessionListCallbackStub() {
        @Override
        public void onSessionList(int cmd, int msgSequenceId, GetSessionListMsgRet resultMessage) throws RemoteException {
            handleSessionListResult(cmd, msgSequenceId, resultMessage);
            removeRequestCallback(cmd, msgSequenceId);
        }
    };
    /**
     * Pairs with getHistoryMessage, which stores its callback under type key 2.
     */
    private GetHistoryMsgCallback.GetHistoryMsgCallbackStub historyCallback = new GetHistoryMsgCallback.GetHistoryMsgCallbackStub() {
        @Override
        public void onHistoryMsg(int cmd, int msgSequenceId, GetHistoryMsgRet resultMessage) throws RemoteException {
            handleHistoryResult(cmd, msgSequenceId, resultMessage);
            removeRequestCallback(cmd, msgSequenceId);
        }
    };
    /**
     * Pairs with getSession, which stores its callback under type key 3.
     */
    private GetSessionCallback.GetSessionCallbackStub sessionCallback = new GetSessionCallback.GetSessionCallbackStub() {
        @Override
        public void onSessionMsg(int cmd, int msgSequenceId, GetSessionMsgRet resultMessage) throws RemoteException {
            handleSessionResult(cmd, msgSequenceId, resultMessage);
            removeRequestCallback(cmd, msgSequenceId);
        }
    };
    /**
     * Pairs with getContactInfo, which stores its callback under type key 10.
     */
    private GetContactInfoCallback.GetContactInfoCallbackStub contactInfoCallback = new GetContactInfoCallback.GetContactInfoCallbackStub() {
        @Override
        public void onContactInfo(int cmd, int msgSequenceId, GetContactInfoMsgRet resultMessage) throws RemoteException {
            handleContactInfoResult(cmd, msgSequenceId, resultMessage);
            removeRequestCallback(cmd, msgSequenceId);
        }
    };
    /**
     * Pairs with setMsgRead, which stores its callback under type key 11.
     */
    private SetMsgReadCallback.SetMsgReadCallbackStub setMsgReadCallback = new SetMsgReadCallback.SetMsgReadCallbackStub() {
        @Override
        public void onSetMsgReadResult(int cmd, int msgSequenceId, SetMsgReadMsgRet resultMessage) throws RemoteException {
            handleSetMsgReadResult(cmd, msgSequenceId, resultMessage);
            removeRequestCallback(cmd, msgSequenceId);
        }
    };
    /**
     * Events are not tied to a request, so nothing is removed. Each event goes to whatever
     * listener is set at that moment.
     */
    private EventCallback.EventCallbackStub eventCallback = new EventCallback.EventCallbackStub() {
        @Override
        public void onEvent(String eventId, String params) throws RemoteException {
            dispatchEvent(eventId, params);
        }
    };


    public final static String LOGIN_ACTION = "com.talsanor.im.framework.manager.MessageManager.login";
    public final static String LOGOUT_ACTION = "com.talsanor.im.framework.manager.MessageManager.logout";
    public final static String REFRESH_SESSION_LIST_ACTION = "com.talsanor.im.framework.manager.MessageManager.refreshSessionList";
    public final static String REFRESH_SESSION_LIST_SUCCESS_ACTION = "com.talsanor.im.framework.manager.MessageManager.refreshSessionList.success";
    public final static String REFRESH_SESSION_LIST_FAIL_ACTION = "com.talsanor.im.framework.manager.MessageManager.refreshSessionList.fail";
    public final static String SAVE_SESSION_LIST_SUCCESS_ACTION = "com.talsanor.im.framework.manager.MessageManager.saveSessionList.success";
    public final static String MESSAGE_SERVICE_CREATE_SUCCESS_ACTION = "com.talsanor.im.framework.manager.MessageManager.messageservice.create.success";

    /**
     * The maps are concurrent because stub callbacks can arrive on threads other than the one that
     * registered the callback.
     */
    private MessageManager() {
        context = BaseApplication.getContext();
        sendCallbacks = new ConcurrentHashMap<>();
        messageListeners = new ConcurrentHashMap<>();
        requestCallbacks = new ConcurrentHashMap<>();
    }

    /**
     * The first check skips the lock once an instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }


    /**
     * bindService is asynchronous, so calls made right after connect() still find messageService
     * null and are only logged.
     */
    public void connect() {
        bindMessageService();
    }

    /**
     * Only the constructor creates the maps, so after release this instance stores no callbacks or
     * listeners, and dispatch finds nothing. reset() followed by getInstance gives a new instance
     * that works again.
     */
    public void release() {
        unbindMessageService();

        if (sendCallbacks != null) {
            sendCallbacks.clear();
            sendCallbacks = null;
        }
        if (messageListeners != null) {
            messageListeners.clear();
            messageListeners = null;
        }
        if (requestCallbacks != null) {
            requestCallbacks.clear();
            requestCallbacks = null;
        }
        eventListener = null;
    }

    /**
     * A null loginMsg is ignored without a log. Unlike the other request methods, a missing
     * service here also writes to the daily log file and schedules a rebind.
     */
    public void sendLoginMsg(LoginMsg loginMsg) {
        if (loginMsg != null) {
            if (messageService != null) {
                try {
                    if (messageService != null) {
                        messageService.login(loginMsg);
                    } else {
                        DebugLog.error(TAG, "sendLoginMsg error: mMessageService == null");
                        DebugLog.writeDebugLogTo("sendLoginMsg error: mMessageService == null", getLogFileName());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "sendLoginMsg error: " + e.getMessage());
                }
            } else {
                DebugLog.error(TAG, "sendLoginMsg error: mMessageService is null");
                DebugLog.writeDebugLogTo("sendLoginMsg fail: mMessageService is null", getLogFileName());
                // The rebind runs on the pool so that its 500 ms wait does not block the caller.
                // This login is not sent again after the rebind.
                rebindMessageServiceDelayed();
            }
        }
    }


    /**
     * Nothing is stored in the callback maps, so the result of logout does not come back through
     * this class.
     */
    public void sendLogoutMsg() {
        if (messageService != null) {
            try {
                messageService.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "sendLogoutMsg error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "sendLogoutMsg error: mMessageService is null");
        }
    }


    /**
     * The callback is keyed by msg.msgSequenceId, which the caller sets before this call, for
     * example from getSequenceId. The service's send replies must carry the same id for the
     * callback to be found.
     */
    public void sendIMMessage(IMMessage msg, ProgressCallback callback) {
        if (msg != null) {
            if (messageService != null) {
                try {
                    // The callback is stored before sending, so a reply that arrives at once on
                    // another thread still finds it. If the id is already present, or the callback
                    // is null, nothing is stored, but the message is still sent.
                    putSendCallback(msg.msgSequenceId, callback);
                    messageService.sendMessage(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "sendIMMessage error: " + e.getMessage());
                }
            } else {
                DebugLog.error(TAG, "sendIMMessage error: mMessageService is null");
            }
        }
    }

    public void getSessionList(long lastMsgId, SessionListCallback callback) {
        if (messageService != null) {
            try {
                // The sequence id this request gets on construction becomes the inner map key.
                // Requests that are open at the same time need different ids, because a second put
                // under the same id replaces the first callback.
                GetSessionListMsg msg = new GetSessionListMsg();
                msg.lastMsgId = lastMsgId;
                // Type key 1 must match the cmd the service sends back in onSessionList,
                // or the reply will not find this callback.
                putRequestCallback(1, msg.msgSequenceId, callback);

                if (messageService != null) {
                    messageService.requestSessionList(msg);
                } else {
                    DebugLog.error(TAG, "getSessionList error: mMessageService == null");
                    DebugLog.writeDebugLogTo("getSessionList error: mMessageService == null", getLogFileName());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "getSessionList error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "getSessionList error: mMessageService is null");
        }
    }

    /**
     * startMsgId and endMsgId are copied to lMsgId and rMsgId as the bounds of the range.
     * sessionId is passed on without a check, unlike in getSession.
     */
    public void getHistoryMessage(long startMsgId, long endMsgId, String sessionId, HistoryCallback callback) {
        if (messageService != null) {
            try {
                GetHistoryMsg msg = new GetHistoryMsg();
                msg.lMsgId = startMsgId;
                msg.rMsgId = endMsgId;
                msg.sessionId = sessionId;
                // Key 2 is the one handleHistoryResult looks under when historyCallback gets a
                // reply with cmd 2.
                putRequestCallback(2, msg.msgSequenceId, callback);
                messageService.requestHistory(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "getHistoryMessage error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "getHistoryMessage error: mMessageService is null");
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", and in either case the method returns
     * without a log or a callback, so the caller gets no answer.
     */
    public void getSession(String sessionId, ImCallbacks.GetSessionCallback callback) {
        if (!TextUtils.isEmpty(sessionId)) {
            if (messageService != null) {
                try {
                    GetSessionMsg msg = new GetSessionMsg();
                    msg.sessionId = sessionId;
                    // Key 3 matches the cmd that sessionCallback replies are looked up by.
                    putRequestCallback(3, msg.msgSequenceId, callback);
                    messageService.requestSession(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "getSession error: " + e.getMessage());
                }
            } else {
                DebugLog.error(TAG, "getSession error: mMessageService is null");
            }
        }
    }

    /**
     * account goes into the request's qid field as it is.
     */
    public void getContactInfo(String account, ContactInfoCallback callback) {
        if (messageService != null) {
            try {
                GetContactInfoMsg msg = new GetContactInfoMsg();
                msg.qid = account;
                // Key 10 matches the cmd that contactInfoCallback replies are looked up by.
                putRequestCallback(10, msg.msgSequenceId, callback);
                messageService.requestContactInfo(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "getContactInfo error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "getContactInfo error: mMessageService is null");
        }
    }

    public void setMsgRead(long msgId, ImCallbacks.SetMsgReadCallback callback) {
        if (messageService != null) {
            try {
                SetMsgReadMsg msg = new SetMsgReadMsg();
                msg.msgId = msgId;
                // Key 11 matches the cmd that setMsgReadCallback replies are looked up by.
                putRequestCallback(11, msg.msgSequenceId, callback);
                messageService.markMessageRead(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "setMsgRead error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "setMsgRead error: mMessageService is null");
        }
    }

    /**
     * The service supplies the value. This method returns 0 both when the service is not connected
     * and when the call throws RemoteException.
     */
    public int getSequenceId() {
        if (messageService != null) {
            try {
                return messageService.nextSequenceId();
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "getSequenceId error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "getSequenceId error: mMessageService is null");
        }
        return 0;
    }

    /**
     * Only forwards the message; a null message is ignored, and no callback is stored.
     */
    public void insertIMMsgToSqlAsync(IMMessage msg) {
        if (msg != null) {
            if (messageService != null) {
                try {
                    messageService.insertIMMessageToSql(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "insertIMMsgToSqlAsync error: " + e.getMessage());
                }
            } else {
                DebugLog.error(TAG, "insertIMMsgToSqlAsync error: mMessageService is null");
            }
        }
    }

    /**
     * sessionId and msgType go to deleteMessagesOfType unchanged, with no check on either.
     */
    public void clearAllPromptMsg(String sessionId, int msgType) {
        if (messageService != null) {
            try {
                messageService.deleteMessagesOfType(sessionId, msgType);
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "clearAllPromptMsg error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "clearAllPromptMsg error: mMessageService is null");
        }
    }

    /**
     * Messages are deleted by sequence id, the same key that sendIMMessage uses for its callbacks.
     */
    public void deleteIMMessage(int msgSequenceId) {
        if (messageService != null) {
            try {
                messageService.deleteMessage(msgSequenceId);
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "deleteIMMessage error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "deleteIMMessage error: mMessageService is null");
        }
    }

    /**
     * The service decides whether a reconnect is needed; this method only forwards the call.
     */
    public void connectServerIfNeed() {
        if (messageService != null) {
            try {
                messageService.reconnectIfNeeded();
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.error(TAG, "connectServerIfNeed error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "connectServerIfNeed error: mMessageService is null");
        }
    }

    /**
     * A new connection object is made for each bind. BIND_AUTO_CREATE starts the service if it is
     * not running, and the result arrives later in onServiceConnected.
     */
    private void bindMessageService() {
        serviceConnection = new MessageServiceConnection();
        Intent service = new Intent(context, MessageService.class);
        context.bindService(service, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Every exception is caught because Android throws when asked to unbind a connection that is
     * not registered, which happens before the first bind and after a repeated unbind.
     */
    private void unbindMessageService() {
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "unbindMessageService error: " + e.getMessage());
        }
    }

    /**
     * Unbind, wait 500 ms, then bind again, all on a pool thread. An interrupt only cuts the wait
     * short; the bind still runs.
     */
    private void rebindMessageServiceDelayed() {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                unbindMessageService();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bindMessageService();
            }
        });
    }

    /**
     * The first registration wins: if the id already has a callback, it is kept and the new one is
     * dropped.
     */
    private void putSendCallback(int msgSequenceId, ProgressCallback callback) {
        if (sendCallbacks != null) {
            if (!sendCallbacks.containsKey(msgSequenceId)) {
                if (callback != null) {
                    sendCallbacks.put(msgSequenceId, callback);
                }
            }
        }
    }

    private void removeSendCallback(int msgSequenceId) {
        if (sendCallbacks != null) {
            if (sendCallbacks.containsKey(msgSequenceId)) {
                sendCallbacks.remove(msgSequenceId);
            }
        }
    }

    /**
     * A list is created the first time a type gets a listener. Adding the same listener twice
     * stores it twice, so it is then called twice for each message.
     */
    public void addMessageListener(int msgType, MessageCallback listener) {
        if (messageListeners != null) {
            if (listener != null) {
                List<MessageCallback> listeners = messageListeners.get(msgType);
                if (listeners == null) {
                    // Copy-on-write lets dispatchReceivedMessage iterate a snapshot while
                    // listeners are added or removed, without a ConcurrentModificationException.
                    listeners = new CopyOnWriteArrayList<>();
                    messageListeners.put(msgType, listeners);
                }
                listeners.add(listener);
            }
        }
    }

    /**
     * remove drops one copy, so a listener added twice needs two removals. A list left empty stays
     * in the map.
     */
    public void removeMessageListener(int msgType, MessageCallback listener) {
        if (messageListeners != null) {
            List<MessageCallback> listeners = messageListeners.get(msgType);
            if (listeners != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * A null callback stores nothing, so any reply or failure for that request is ignored. An
     * entry that already has the same type and id is replaced.
     */
    private void putRequestCallback(int type, int msgSequenceId, ErrorCallback callback) {
        if (requestCallbacks != null) {
            if (callback != null) {
                Map<Integer, ErrorCallback> map = requestCallbacks.get(type);
                if (map == null) {
                    map = new ConcurrentHashMap<>();
                    requestCallbacks.put(type, map);
                }
                map.put(msgSequenceId, callback);
            }
        }
    }

    /**
     * Only the single entry is removed; an inner map left empty stays under its type key.
     */
    private void removeRequestCallback(int type, int msgSequenceId) {
        if (requestCallbacks != null) {
            Map<Integer, ErrorCallback> map = requestCallbacks.get(type);
            if (map != null) {
                if (map.containsKey(msgSequenceId)) {
                    map.remove(msgSequenceId);
                }
            }
        }
    }

    /**
     * Passing null clears the listener, and later events are then dropped.
     */
    public void setEventListener(SessionCallback callback) {
        eventListener = callback;
    }


    /**
     * If there is no entry for the id (the callback was null, or the entry is already removed),
     * the result is dropped.
     */
    private void dispatchSendResult(int msgSequenceId, IMMessageRet message) {
        if (sendCallbacks != null) {
            ProgressCallback callback = sendCallbacks.get(msgSequenceId);
            if (callback != null) {
                callback.onResult(msgSequenceId, message);
            }
        }
    }

    private void dispatchSendProgress(int msgSequenceId, int progress, int totalSize) {
        if (sendCallbacks != null) {
            ProgressCallback callback = sendCallbacks.get(msgSequenceId);
            if (callback != null) {
                callback.onUpdate(msgSequenceId, progress, totalSize);
            }
        }
    }

    /**
     * Same lookup as the success and progress paths; onFailure reaches only a callback that is
     * still stored.
     */
    private void dispatchSendFailure(int msgSequenceId, int errorCode) {
        if (sendCallbacks != null) {
            ProgressCallback callback = sendCallbacks.get(msgSequenceId);
            if (callback != null) {
                callback.onFailure(msgSequenceId, errorCode);
            }
        }
    }

    /**
     * Only listeners stored under message.msgType are called. A message of type 5, for example,
     * reaches the list under key 5 and no other list. If no list exists for the type, the message
     * goes no further.
     */
    private void dispatchReceivedMessage(IMMessage message) {
        if (message != null) {
            if (messageListeners != null) {
                List<MessageCallback> listeners = messageListeners.get(message.msgType);
                if (listeners != null) {
                    for (MessageCallback listener : listeners) {
                        if (listener != null) {
                            listener.onMessage(message);
                        }
                    }
                }
            }
        }
    }

    private void handleBaseResult(int cmd, int msgSequenceId, BaseMsgRet resultMessage) {
        if (resultMessage != null) {
            if (requestCallbacks != null) {
                Map<Integer, ErrorCallback> map = requestCallbacks.get(cmd);
                if (map != null) {
                    ErrorCallback callback = map.get(msgSequenceId);
                    if (callback != null) {
                        // base results are not forwarded to any callback
                    }
                }
            }
        }
    }

    /**
     * Looks up by cmd and then by sequence id, and calls onSessionList only if the stored callback
     * is a SessionListCallback. A callback of another type under those keys gets nothing, but the
     * stub still removes it afterwards.
     */
    private void handleSessionListResult(int cmd, int msgSequenceId, GetSessionListMsgRet resultMessage) {
        if (resultMessage != null) {
            if (requestCallbacks != null) {
                Map<Integer, ErrorCallback> map = requestCallbacks.get(cmd);
                if (map != null) {
                    ErrorCallback callback = map.get(msgSequenceId);
                    if (callback != null) {
                        if (callback instanceof SessionListCallback) {
                            SessionListCallback sessionListCallback = (SessionListCallback) callback;
                            sessionListCallback.onSessionList(resultMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same two-level lookup and type check, delivering to onHistory when the stored callback is a
     * HistoryCallback.
     */
    private void handleHistoryResult(int cmd, int msgSequenceId, GetHistoryMsgRet resultMessage) {
        if (resultMessage != null) {
            if (requestCallbacks != null) {
                Map<Integer, ErrorCallback> map = requestCallbacks.get(cmd);
                if (map != null) {
                    ErrorCallback callback = map.get(msgSequenceId);
                    if (callback != null) {
                        if (callback instanceof HistoryCallback) {
                            HistoryCallback sessionListCallback = (HistoryCallback) callback;
                            sessionListCallback.onHistory(resultMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern; only an ImCallbacks.GetSessionCallback receives onSession.
     */
    private void handleSessionResult(int cmd, int msgSequenceId, GetSessionMsgRet resultMessage) {
        if (resultMessage != null) {
            if (requestCallbacks != null) {
                Map<Integer, ErrorCallback> map = requestCallbacks.get(cmd);
                if (map != null) {
                    ErrorCallback callback = map.get(msgSequenceId);
                    if (callback != null) {
                        if (callback instanceof ImCallbacks.GetSessionCallback) {
                            ImCallbacks.GetSessionCallback sessionListCallback = (ImCallbacks.GetSessionCallback) callback;
                            sessionListCallback.onSession(resultMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern; only a ContactInfoCallback receives onContactInfo.
     */
    private void handleContactInfoResult(int cmd, int msgSequenceId, GetContactInfoMsgRet resultMessage) {
        if (resultMessage != null) {
            if (requestCallbacks != null) {
                Map<Integer, ErrorCallback> map = requestCallbacks.get(cmd);
                if (map != null) {
                    ErrorCallback callback = map.get(msgSequenceId);
                    if (callback != null) {
                        if (callback instanceof ContactInfoCallback) {
                            ContactInfoCallback sessionListCallback = (ContactInfoCallback) callback;
                            sessionListCallback.onContactInfo(resultMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern; only an ImCallbacks.SetMsgReadCallback receives onSetMsgRead.
     */
    private void handleSetMsgReadResult(int cmd, int msgSequenceId, SetMsgReadMsgRet resultMessage) {
        if (resultMessage != null) {
            if (requestCallbacks != null) {
                Map<Integer, ErrorCallback> map = requestCallbacks.get(cmd);
                if (map != null) {
                    ErrorCallback callback = map.get(msgSequenceId);
                    if (callback != null) {
                        if (callback instanceof ImCallbacks.SetMsgReadCallback) {
                            ImCallbacks.SetMsgReadCallback sessionListCallback = (ImCallbacks.SetMsgReadCallback) callback;
                            sessionListCallback.onSetMsgRead(resultMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Here the first argument picks the request kind and the second picks the sequence id, with
     * the error code passed through as the onError value.
     */
    private void dispatchRequestFailure(int cmd, int msgSequenceId, int errorCode) {
        // No type check is needed here, unlike in the typed handlers, because every stored
        // callback is an ErrorCallback, so a request of any kind can receive onError.
        if (requestCallbacks != null) {
            Map<Integer, ErrorCallback> map = requestCallbacks.get(cmd);
            if (map != null) {
                ErrorCallback callback = map.get(msgSequenceId);
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        }
    }

    private void dispatchEvent(String eventId, String params) {
        if (eventListener != null) {
            eventListener.onEvent(eventId, params);
        }
    }


    /**
     * Android calls this connection back on the main thread. It registers the stubs with the
     * service and sets messageService back to null on disconnect.
     */
    private class MessageServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageService = IMessageService.MessageServiceStub
                    .asInterface(service);

            DebugLog.info(TAG, "onServiceConnected, mMessageService: " + messageService);

            // Each stub is unregistered before it is registered, so a later onServiceConnected for
            // the same stubs removes any earlier registration before adding them again.
            if (messageService != null) {
                // Connect and disconnect both hold the class lock, so their register and
                // unregister sequences cannot interleave.
                synchronized (MessageManager.class) {
                    try {
                        messageService.unregisterSendListener(sendResultCallback);
                        messageService.unregisterReceiveListener(messageReceiveCallback);
                        messageService.unregisterRequestListener(requestResultCallback);
                        messageService.unregisterSessionListListener(sessionListCallback);
                        messageService.unregisterHistoryListener(historyCallback);
                        messageService.unregisterSessionListener(sessionCallback);
                        messageService.unregisterContactInfoListener(contactInfoCallback);
                        messageService.unregisterEventListener(eventCallback);
                        messageService.unregisterReadListener(setMsgReadCallback);

                        messageService.registerSendListener(sendResultCallback);
                        messageService.registerReceiveListener(messageReceiveCallback);
                        messageService.registerRequestListener(requestResultCallback);
                        messageService.registerSessionListListener(sessionListCallback);
                        messageService.registerHistoryListener(historyCallback);
                        messageService.registerSessionListener(sessionCallback);
                        messageService.registerContactInfoListener(contactInfoCallback);
                        messageService.registerEventListener(eventCallback);
                        messageService.registerReadListener(setMsgReadCallback);
                        DebugLog.info(TAG, "IM start----------------");
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "IM start error: " + e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.info(TAG, "onServiceDisconnected");
            // Android calls onServiceDisconnected when the service's process ends unexpectedly, so
            // these unregister calls may fail against a dead binder and end in the catch.
            if (messageService != null) {
                synchronized (MessageManager.class) {
                    try {
                        messageService.unregisterSendListener(sendResultCallback);
                        messageService.unregisterReceiveListener(messageReceiveCallback);
                        messageService.unregisterRequestListener(requestResultCallback);
                        messageService.unregisterSessionListListener(sessionListCallback);
                        messageService.unregisterHistoryListener(historyCallback);
                        messageService.unregisterSessionListener(sessionCallback);
                        messageService.unregisterContactInfoListener(contactInfoCallback);
                        messageService.unregisterEventListener(eventCallback);
                        messageService.unregisterReadListener(setMsgReadCallback);
                        DebugLog.info(TAG, "IM stop----------------");
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "IM stop error: " + e.getMessage());
                    }
                }
            }

            // From this point the public methods report the service as missing. Open entries in
            // sendCallbacks and requestCallbacks are left in place.
            messageService = null;

            // The rebind makes a new connection, and its onServiceConnected registers all the
            // stubs again.
            rebindMessageServiceDelayed();
        }
    }

    /**
     * Only drops the stored reference; it neither unbinds nor clears anything, so the old
     * instance's connection and maps stay as they are.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * The name is msg_, then the local date as year_month_day with a zero-padded month and day,
     * then .log, so all writes on one day share a file. A new SimpleDateFormat is made on each
     * call, so callers share no formatter state.
     */
    public static String getLogFileName() {
        Calendar cal = Calendar.getInstance();
        long time = System.currentTimeMillis();
        cal.setTimeInMillis(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        String date = formatter.format(cal.getTime());
        return "msg_" + date + ".log";
    }
}
