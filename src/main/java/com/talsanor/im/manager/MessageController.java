/*
 * Routes instant messages between a connection helper and remote listeners held in
 * RemoteCallbackLists. Outgoing messages are stored, sent or uploaded, and kept in pendingSendMsgs
 * until a frame with the same sequence id comes back or the resend timer gives up. Incoming frames
 * are checked against time-stamped dedup maps and dispatched by cmd to the matching callback list.
 * A dedicated thread writes insertQueue to the database under insertLock. Received chat messages
 * are buffered until a session-list-saved broadcast arrives, then replayed. start() must follow
 * construction for frames to reach this class, and stop() nulls every field, so the instance is
 * not reused afterwards.
 */
package com.talsanor.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.talsanor.im.GetContactInfoCallback;
import com.talsanor.im.GetHistoryMsgCallback;
import com.talsanor.im.GetSessionCallback;
import com.talsanor.im.GetSessionListCallback;
import com.talsanor.im.MessageReceiveCallback;
import com.talsanor.im.MessageSendCallback;
import com.talsanor.im.RequestBaseCallback;
import com.talsanor.im.SetMsgReadCallback;
import com.talsanor.im.config.ResultCode;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.dao.UnreceivedRoseDao;
import com.talsanor.im.oss.OssManager;
import com.talsanor.im.util.IdGenerator;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.SuperMsg;
import com.talsanor.im.mapping.bean.BaseFileMessageBody;
import com.talsanor.im.mapping.bean.BaseMessageBody;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;
import com.talsanor.im.mapping.bean.ImageMessageBody;
import com.talsanor.im.mapping.bean.RoseMessageBody;
import com.talsanor.im.mapping.bean.VoiceMessageBody;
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
import com.talsanor.im.model.SessionInfo;
import com.talsanor.im.model.TimedMessage;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class MessageController {
    private static final String TAG = "MessageController";
    /**
     * Age in ms after which cleanExpiredRecords drops a dedup entry. Since pruning only runs on
     * the 10 s timer, a duplicate is recognised for 60 to about 70 s after the first copy, and is
     * handled again after that.
     */
    private static final long RECORD_EXPIRE_MS = 60_000L;
    /**
     * Serves as both the timer period and the age a pending message must exceed to count as
     * overdue. A message sent just after a tick is first found overdue two ticks later, so 10 to
     * 20 s after it was sent.
     */
    private static final long RESEND_INTERVAL_MS = 10_000L;

    /**
     * Shared helper from MessageHelper.getInstance. stop() releases and nulls it, which is why the
     * broadcast receivers test it for null.
     */
    private MessageHelper connectionManager;

    /**
     * One list per listener kind. Each broadcast below pairs beginBroadcast with finishBroadcast,
     * and RemoteCallbackList drops entries whose process has died.
     */
    private RemoteCallbackList<MessageSendCallback> sendCallbacks;
    private RemoteCallbackList<MessageReceiveCallback> receiveCallbacks;
    private RemoteCallbackList<RequestBaseCallback> requestCallbacks;
    private RemoteCallbackList<GetSessionListCallback> sessionListCallbacks;
    private RemoteCallbackList<GetHistoryMsgCallback> historyCallbacks;
    private RemoteCallbackList<GetSessionCallback> sessionCallbacks;
    private RemoteCallbackList<GetContactInfoCallback> contactCallbacks;
    private RemoteCallbackList<SetMsgReadCallback> setReadCallbacks;

    /**
     * Starts true so sends made before the first connectivity broadcast are attempted. While
     * false, sendMessageTracked fails a message at once and the resend timer skips its pass.
     */
    private boolean networkAvailable = true;

    /**
     * Keyed by msgSequenceId, with the time the message was first tracked. Entries are removed
     * when any incoming frame carries the same sequence id, on dispatchSendFail, or when the timer
     * runs out of retries.
     */
    private Map<Integer, TimedMessage> pendingSendMsgs;
    /**
     * Dedup stamps for frames other than cmd 5, keyed by sequence id. The value is the time the
     * frame was handled and is only read for expiry.
     */
    private Map<Integer, Long> handledSeqTimes;
    /**
     * Dedup stamps for received chat messages (cmd 5), keyed by server msgId.
     */
    private Map<Long, Long> handledMsgIdTimes;
    /**
     * Dedup stamps for the three rose message types, keyed by flowerId rather than msgId.
     */
    private Map<String, Long> handledFlowerIdTimes;

    /**
     * Unbounded queue drained by insertThread. Each element's direction field picks the write path
     * in insertIMMsgToSql.
     */
    private BlockingDeque<IMMessage> insertQueue;
    /**
     * Received messages parked while sessionListSaved is false. They are added and swapped out
     * under synchronized(this).
     */
    private ArrayList<IMMessage> pendingReceivedMsgs;

    private Thread insertThread;
    private Timer resendTimer;
    /**
     * Monitor the insert thread waits on. It is also held while a sent message is written and
     * while updateSendStatus queries the database, so both never run at once.
     */
    private Object insertLock = new Object();
    /**
     * False from construction and after each session-list request, so received chat messages are
     * buffered until the save broadcast sets it.
     */
    private boolean sessionListSaved;
    private Context context;

    /**
     * Work starts in the constructor: the insert thread, the resend timer and four receivers are
     * running before start() is called. The context is kept only to unregister the receivers in
     * stop().
     */
    public MessageController(Context context) {
        this.connectionManager = MessageHelper.getInstance(context);
        this.sendCallbacks = new RemoteCallbackList<>();
        this.receiveCallbacks = new RemoteCallbackList<>();
        this.requestCallbacks = new RemoteCallbackList<>();
        this.sessionListCallbacks = new RemoteCallbackList<>();
        this.historyCallbacks = new RemoteCallbackList<>();
        this.sessionCallbacks = new RemoteCallbackList<>();
        this.contactCallbacks = new RemoteCallbackList<>();
        this.setReadCallbacks = new RemoteCallbackList<>();
        this.pendingSendMsgs = new ConcurrentHashMap<>();
        this.handledSeqTimes = new ConcurrentHashMap<>();
        this.handledMsgIdTimes = new ConcurrentHashMap<>();
        this.handledFlowerIdTimes = new ConcurrentHashMap<>();
        this.insertQueue = new LinkedBlockingDeque<>();
        this.pendingReceivedMsgs = new ArrayList<>();

        insertThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // stops once stop() has released the queue
                while (insertQueue != null) {
                    try {
                        IMMessage message = null;
                        // Taken under insertLock, and a sent message is also written under it, so
                        // updateSendStatus finds it in the queue or in the database. Checked again
                        // because stop() can null the queue between the loop test and here.
                        synchronized (insertLock) {
                            while ((insertQueue != null) && ((message = insertQueue.poll()) == null)) {
                                insertLock.wait();
                            }
                            // A sent message is written while the lock is still held. A received
                            // one is written after release, so its downloads and listener
                            // callbacks never keep enqueueInsert callers waiting.
                            if ((message != null) && (message.direction == IMMessage.DIRECTION_SEND)) {
                                insertIMMsgToSql(message);
                                message = null;
                            }
                        }
                        if (message != null) {
                            insertIMMsgToSql(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "InsertIMMsgToSqlThread error: " + e.getMessage());
                    }
                }
            }
        });
        insertThread.start();

        // The first pass runs 10 s after construction and then every 10 s. Resends run before
        // pruning on the timer thread.
        resendTimer = new Timer();
        resendTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    resendTimeoutMessages();
                    cleanExpiredRecords();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "ReSendMsgTimer error: " + e.getMessage());
                    DebugLog.writeDebugLogTo("ReSendMsgTimer error: " + e.getMessage(), MessageManager.getLogFileName());
                }
            }
        }, RESEND_INTERVAL_MS, RESEND_INTERVAL_MS);

        this.context = context;
        // Delivered to connectivityReceiver. Its first delivery after registration only records
        // network state, and later ones that report a network also trigger a login broadcast.
        context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        context.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        // Both refresh results go to one receiver, which sets the helper's initialized flag that
        // gates ordinary sends.
        IntentFilter refreshFilter = new IntentFilter(MessageManager.REFRESH_SESSION_LIST_SUCCESS_ACTION);
        refreshFilter.addAction(MessageManager.REFRESH_SESSION_LIST_FAIL_ACTION);
        context.registerReceiver(sessionListRefreshReceiver, refreshFilter);
        context.registerReceiver(sessionListSaveReceiver,
                new IntentFilter(MessageManager.SAVE_SESSION_LIST_SUCCESS_ACTION));
    }

    /**
     * Until setMessageListener runs, frames from the helper do not reach handleMessage.
     */
    public void start() {
        connectionManager.startHeartbeat();
        connectionManager.setMessageListener(connectionListener);
    }

    /**
     * The helper is released first, so no new frames arrive while the lists and maps are torn
     * down. The queue is nulled before the thread is interrupted, so the woken loop sees null and
     * exits.
     */
    public void stop() {
        if (connectionManager != null) {
            connectionManager.release();
            connectionManager = null;
        }

        if (sendCallbacks != null) {
            sendCallbacks.kill();
            sendCallbacks = null;
        }
        if (receiveCallbacks != null) {
            receiveCallbacks.kill();
            receiveCallbacks = null;
        }
        if (requestCallbacks != null) {
            requestCallbacks.kill();
            requestCallbacks = null;
        }
        if (sessionListCallbacks != null) {
            sessionListCallbacks.kill();
            sessionListCallbacks = null;
        }
        if (historyCallbacks != null) {
            historyCallbacks.kill();
            historyCallbacks = null;
        }
        if (sessionCallbacks != null) {
            sessionCallbacks.kill();
            sessionCallbacks = null;
        }
        if (contactCallbacks != null) {
            contactCallbacks.kill();
            contactCallbacks = null;
        }
        if (setReadCallbacks != null) {
            setReadCallbacks.kill();
            setReadCallbacks = null;
        }

        if (pendingSendMsgs != null) {
            pendingSendMsgs.clear();
            pendingSendMsgs = null;
        }
        if (handledSeqTimes != null) {
            handledSeqTimes.clear();
            handledSeqTimes = null;
        }
        if (handledMsgIdTimes != null) {
            handledMsgIdTimes.clear();
            handledMsgIdTimes = null;
        }
        if (handledFlowerIdTimes != null) {
            handledFlowerIdTimes.clear();
            handledFlowerIdTimes = null;
        }
        if (insertQueue != null) {
            insertQueue.clear();
            insertQueue = null;
        }

        // Timer.cancel lets a pass that is already running finish, but schedules no further ones.
        if (insertThread != null) {
            // Wakes the insert thread out of its wait; the queue is already null, so its loop ends.
            insertThread.interrupt();
            insertThread = null;
        }
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }

        // Each unregister is guarded because unregisterReceiver throws for a receiver that is not
        // registered. The try also covers a second stop() call, where the receivers are already
        // null.
        try {
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
            if (screenOnReceiver != null) {
                context.unregisterReceiver(screenOnReceiver);
                screenOnReceiver = null;
            }
            if (sessionListRefreshReceiver != null) {
                context.unregisterReceiver(sessionListRefreshReceiver);
                sessionListRefreshReceiver = null;
            }
            if (sessionListSaveReceiver != null) {
                context.unregisterReceiver(sessionListSaveReceiver);
                sessionListSaveReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every add/remove pair below wraps RemoteCallbackList register and unregister. After stop()
     * the lists are null.
     */
    public void addSendCallback(MessageSendCallback callback) {
        sendCallbacks.register(callback);
    }

    public void removeSendCallback(MessageSendCallback callback) {
        sendCallbacks.unregister(callback);
    }

    public void addReceiveCallback(MessageReceiveCallback callback) {
        receiveCallbacks.register(callback);
    }

    public void removeReceiveCallback(MessageReceiveCallback callback) {
        receiveCallbacks.unregister(callback);
    }

    public void addRequestCallback(RequestBaseCallback callback) {
        requestCallbacks.register(callback);
    }

    public void removeRequestCallback(RequestBaseCallback callback) {
        requestCallbacks.unregister(callback);
    }

    public void addSessionListCallback(GetSessionListCallback callback) {
        sessionListCallbacks.register(callback);
    }

    public void removeSessionListCallback(GetSessionListCallback callback) {
        sessionListCallbacks.unregister(callback);
    }

    public void addHistoryCallback(GetHistoryMsgCallback callback) {
        historyCallbacks.register(callback);
    }

    public void removeHistoryCallback(GetHistoryMsgCallback callback) {
        historyCallbacks.unregister(callback);
    }

    public void addSessionCallback(GetSessionCallback callback) {
        sessionCallbacks.register(callback);
    }

    public void removeSessionCallback(GetSessionCallback callback) {
        sessionCallbacks.unregister(callback);
    }

    public void addContactCallback(GetContactInfoCallback callback) {
        contactCallbacks.register(callback);
    }

    public void removeContactCallback(GetContactInfoCallback callback) {
        contactCallbacks.unregister(callback);
    }

    public void addSetReadCallback(SetMsgReadCallback callback) {
        setReadCallbacks.register(callback);
    }

    public void removeSetReadCallback(SetMsgReadCallback callback) {
        setReadCallbacks.unregister(callback);
    }

    /**
     * Skipped while a login is done or in flight. The message is tracked for resend only when
     * already connected, so a login that merely starts connectServer is not retried by the timer.
     */
    public void sendLogin(LoginMsg msg) {
        if (!connectionManager.isLogin() && !connectionManager.isLogging()) {
            DebugLog.info(TAG, "sendLoginMsg-----------------");
            DebugLog.writeDebugLogTo("sendLoginMsg-----------------", MessageManager.getLogFileName());
            sendMessageTracked(msg, connectionManager.isConnectServer());
        }
    }

    /**
     * Also closes MessageSqlManager, so later database calls depend on it being reopened
     * elsewhere.
     */
    public void logout() {
        connectionManager.disconnectServerNormal();
        MessageSqlManager.close();
    }

    /**
     * A stored message is queued first as a sent row, so it exists before its send status changes.
     * A file whose upload has not happened goes to OssManager; its upload onSuccess sends it.
     * Anything else is sent at once.
     */
    public void sendIMMessage(IMMessage imMessage) {
        if (imMessage == null) {
            DebugLog.error(TAG, "sendIMMessage error: imMessage is null");
        } else if (imMessage.msgBody == null) {
            DebugLog.error(TAG, "sendIMMessage error: imMessage.msgBody is null");
        } else {
            if (IMMessage.isInsertIMMsgToSql(imMessage)) {
                enqueueInsert(imMessage, IMMessage.DIRECTION_SEND);
            }
            if (IMMessage.isFileMessage(imMessage) && !imMessage.isFileUploaded) {
                sendFileMessage(imMessage);
            } else {
                sendMessage(imMessage);
            }
        }
    }

    /**
     * Clearing the flag makes handleReceivedIMMessage buffer incoming chat messages until the new
     * list's save broadcast arrives.
     */
    public void sendGetSessionList(GetSessionListMsg msg) {
        sessionListSaved = false;
        sendMessage(msg);
    }

    public void sendGetHistory(GetHistoryMsg msg) {
        sendMessage(msg);
    }

    public void sendGetSession(GetSessionMsg msg) {
        sendMessage(msg);
    }

    public void sendGetContactInfo(GetContactInfoMsg msg) {
        sendMessage(msg);
    }

    public void sendSetMsgRead(SetMsgReadMsg msg) {
        sendMessage(msg);
    }

    public int nextSequenceId() {
        return IdGenerator.nextId();
    }

    /**
     * Writes on the caller's thread rather than through insertQueue, creating the session row
     * first when getSessionRowId returns 0 or less. A message is saved only when a session row id
     * above 0 is obtained.
     */
    public void insertIMMessageToSql(IMMessage imMessage) {
        if (imMessage != null) {
            long sessionRowId = SessionDao.getSessionRowId(imMessage.sessionId);
            if (sessionRowId <= 0) {
                sessionRowId = SessionDao.insertSession(imMessage, 0);
            }

            if (sessionRowId > 0) {
                IMMessageDao.saveMessage(imMessage);
            } else {
                DebugLog.error(TAG, "insertIMMessageToSql error: id: " + sessionRowId + ", sessionId: " + imMessage.sessionId);
            }
        }
    }

    /**
     * Deletes the stored messages of this session and message type.
     */
    public void deleteMessagesOfType(String sessionId, int msgType) {
        IMMessageDao.deleteBySessionIdAndType(sessionId, msgType);
    }

    /**
     * Removes the stored row matching this client sequence id.
     */
    public void deleteMessage(int msgSequenceId) {
        IMMessageDao.deleteBySequenceId(msgSequenceId);
    }

    public void reconnectIfNeeded() {
        if (!connectionManager.isConnectServer()) {
            connectionManager.connectServer();
        }
    }

    /**
     * Keeps the local flag and the helper's copy in step.
     */
    private void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        connectionManager.setNetworkAvailable(available);
        DebugLog.info(TAG, "setIsNetworkAvailable: " + available);
    }

    /**
     * Every message sent through this path is tracked for resend.
     */
    private void sendMessage(SuperMsg msg) {
        sendMessageTracked(msg, true);
    }

    /**
     * Checks run in a fixed order, and only the last branch sends. When the helper is not
     * connected, not logged in, or not initialized, a tracked message goes out only on a later
     * timer resend. Login may bypass the login check, and a session-list request may also bypass
     * the initialized check, because those requests are what complete those steps.
     */
    private void sendMessageTracked(SuperMsg msg, boolean trackPending) {
        if (msg == null) {
            DebugLog.error(TAG, "sendMessage error: msg is null");
        } else if (!networkAvailable) {
            // Fails the message at once without tracking it, reporting CODE_NETWORK_UNAVAILABLE to
            // listeners and a sendFail stat event.
            dispatchSendFail(msg, ResultCode.CODE_NETWORK_UNAVAILABLE);
            HashMap<String, String> statData = new HashMap<>();
            statData.put("id", "sendFail");
            statData.put("reason", "4");
            ImStatManager.getInstance().onEvent("Im", statData);
        } else {
            // A resend finds its entry still present, so the original timestamp is kept.
            if (trackPending && isNotPending(msg)) {
                trackPendingMsg(msg);
            }

            if (!connectionManager.isConnectServer()) {
                DebugLog.writeDebugLogTo("sendMessage " + msg + " disconnect server", MessageManager.getLogFileName());
                connectionManager.connectServer();
            } else if (!connectionManager.isLogin() && !(msg instanceof LoginMsg)) {
                DebugLog.writeDebugLogTo("sendMessage " + msg + " not login", MessageManager.getLogFileName());
                connectionManager.sendLoginBroadcast();
            } else if (!connectionManager.isInitialized() &&
                    !(msg instanceof LoginMsg) && !(msg instanceof GetSessionListMsg)) {
                DebugLog.writeDebugLogTo("sendMessage " + msg + " not refresh session list", MessageManager.getLogFileName());
                connectionManager.sendRefreshSessionListBroadcast();
            } else {
                connectionManager.sendMessage(msg);
            }
        }
    }

    /**
     * The cast assumes the caller has already checked isFileMessage. An empty localPath, or a body
     * that is neither image nor voice, only logs, and this method fires no callback.
     */
    private void sendFileMessage(IMMessage imMessage) {
        if (imMessage != null && imMessage.msgBody != null) {
            String localPath = ((BaseFileMessageBody) imMessage.msgBody).localPath;
            if (TextUtils.isEmpty(localPath)) {
                DebugLog.error(TAG, "sendFileMessage error: localPath is null");
            } else if (imMessage.msgBody instanceof ImageMessageBody) {
                OssManager.getInstance().uploadImage(imMessage, localPath, uploadCallback);
            } else if (imMessage.msgBody instanceof VoiceMessageBody) {
                OssManager.getInstance().uploadVoice(imMessage, localPath, uploadCallback);
            }
        } else {
            DebugLog.error(TAG, "sendFileMessage error: imMessage is null");
        }
    }

    private void setLogin(boolean login) {
        connectionManager.setLogin(login);
    }

    /**
     * Only runs with pending entries and a network. Because a resend keeps the first timestamp, an
     * overdue message stays overdue and loses one reSendCount per tick. With reSendCount 1 it is
     * resent on its first overdue tick; on the next tick, with the count at 0, it fails. Removing
     * keys while iterating is permitted on the ConcurrentHashMap view.
     */
    private void resendTimeoutMessages() {
        if (pendingSendMsgs.size() > 0 && networkAvailable) {
            long now = System.currentTimeMillis();
            Map<Integer, TimedMessage> map = pendingSendMsgs;
            for (Integer key : map.keySet()) {
                TimedMessage timedMessage = map.get(key);
                if (now - timedMessage.getTime() > RESEND_INTERVAL_MS) {
                    SuperMsg msg = timedMessage.getMessage();
                    // The retry budget lives on the message object itself, so its value set by the
                    // creator decides how many ticks of resends it gets.
                    if (msg.reSendCount > 0) {
                        msg.reSendCount -= 1;
                        DebugLog.info(TAG, "reSendFailMessage: " + (3 - msg.reSendCount));
                        DebugLog.writeDebugLogTo("reSendFailMessage: " + (3 - msg.reSendCount), MessageManager.getLogFileName());
                        sendMessage(msg);
                        HashMap<String, String> statData = new HashMap<>();
                        statData.put("id", "sendFail");
                        statData.put("reason", "2");
                        ImStatManager.getInstance().onEvent("Im", statData);
                        continue;
                    }
                    // Out of retries: the entry is dropped, listeners get CODE_RESEND_FAILED, and
                    // the connection is rebuilt.
                    map.remove(key);
                    DebugLog.info(TAG, "reSendFailMessage fail after retry 1 times");
                    DebugLog.writeDebugLogTo("reSendFailMessage fail after retry 1 times", MessageManager.getLogFileName());
                    dispatchSendFail(msg, ResultCode.CODE_RESEND_FAILED);
                    HashMap<String, String> statData = new HashMap<>();
                    statData.put("id", "sendFail");
                    statData.put("reason", "3");
                    ImStatManager.getInstance().onEvent("Im", statData);

                    connectionManager.disconnectServerExceptional();
                    connectionManager.connectServer();
                    HashMap<String, String> innerStatData = new HashMap<>();
                    innerStatData.put("id", "reConnect");
                    innerStatData.put("reason", "2");
                    ImStatManager.getInstance().onEvent("Im", innerStatData);
                    // Returning after the first failure means at most one reconnect per tick.
                    // Other overdue messages are handled on the next tick.
                    return;
                }
            }
        }

    }

    /**
     * The map key is the client sequence id, so two messages sharing an id keep one entry.
     */
    private void trackPendingMsg(SuperMsg msg) {
        pendingSendMsgs.put(msg.msgSequenceId, new TimedMessage(msg, System.currentTimeMillis()));
    }

    private boolean isNotPending(SuperMsg msg) {
        return !pendingSendMsgs.containsKey(msg.msgSequenceId);
    }

    /**
     * Called for every incoming frame, so any reply with a matching sequence id stops further
     * resends.
     */
    private void removePendingMsg(SuperMsg msg) {
        if (pendingSendMsgs.containsKey(msg.msgSequenceId)) {
            pendingSendMsgs.remove(msg.msgSequenceId);
        }
    }

    /**
     * Direction is set and the message offered under the lock, and notifyAll wakes the insert
     * thread from its wait. Any exception is logged and the message is not queued. That includes
     * the one thrown once stop() has nulled the queue.
     */
    private void enqueueInsert(IMMessage imMessage, int direction) {
        if (imMessage != null && IMMessage.isInsertIMMsgToSql(imMessage)) {
            try {
                synchronized (insertLock) {
                    imMessage.direction = direction;
                    insertQueue.offer(imMessage);
                    insertLock.notifyAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "notifyInsertIMMsgToSql error: " + e.getMessage());
            }
        }
    }

    /**
     * Rejects an empty sessionId and creates the session row when none exists. A sent message is
     * written under insertLock; the lock is reentrant when called from the insert thread's locked
     * block. Directions other than send or receive are ignored.
     */
    private void insertIMMsgToSql(IMMessage imMessage) {
        if (imMessage != null) {
            if (!TextUtils.isEmpty(imMessage.sessionId)) {
                long sessionRowId = SessionDao.getSessionRowId(imMessage.sessionId);
                if (sessionRowId <= 0) {
                    sessionRowId = SessionDao.insertSession(imMessage, 0);
                }

                if (sessionRowId > 0) {
                    if (imMessage.direction == IMMessage.DIRECTION_SEND) {
                        synchronized (insertLock) {
                            saveSendMessage(imMessage);
                        }
                    } else if (imMessage.direction == IMMessage.DIRECTION_RECEIVE) {
                        saveReceivedMessage(imMessage);
                    }
                } else {
                    DebugLog.error(TAG, "insertIMMsgToSql error: id: " + sessionRowId + ", sessionId: " + imMessage.sessionId);
                }
            } else {
                DebugLog.error(TAG, "insertIMMsgToSql error: sessionId is null");
            }
        }
    }

    /**
     * An existing row with this sequence id only gets msgId and status updated. That is how
     * updateSendStatus turns a re-queued message into an update rather than a second row.
     */
    private void saveSendMessage(IMMessage imMessage) {
        if (imMessage != null) {
            if (IMMessageDao.queryBySequenceId(imMessage.msgSequenceId) != null) {
                IMMessageDao.updateMsgId(imMessage.msgSequenceId, imMessage.msgId);
                IMMessageDao.updateStatus(imMessage.msgSequenceId, imMessage.status);
            } else {
                IMMessageDao.saveMessage(imMessage);
            }
        }
    }

    /**
     * Voice is downloaded first; onSuccess saves it and passes it to receivers, and onFailure does
     * so without the file. An image gets its signed url written into content before saving, so the
     * stored JSON carries the url. Any other message is saved as is.
     */
    private void saveReceivedMessage(IMMessage imMessage) {
        if (imMessage != null) {
            if (IMMessage.isFileMessage(imMessage)) {
                BaseFileMessageBody fileBody = (BaseFileMessageBody) imMessage.msgBody;
                if (fileBody instanceof VoiceMessageBody) {
                    // Nothing is stored here. Storing and delivery happen in uploadCallback once
                    // the download finishes or fails.
                    OssManager.getInstance().downloadMessageFile(imMessage, fileBody.objectKey, uploadCallback);
                } else if (fileBody instanceof ImageMessageBody) {
                    // The url is signed from the object key here, and content is rebuilt from the
                    // body so the saved row holds it.
                    fileBody.url = OssManager.getInstance().getSignedUrl(fileBody.objectKey);
                    imMessage.content = JsonUtils.toJsonString(imMessage.msgBody);
                    IMMessageDao.saveMessage(imMessage);
                    dispenseReceivedIMMsg(imMessage);
                }
            } else {
                IMMessageDao.saveMessage(imMessage);

                // A dynamic-at message from "10001" is saved as received, then copied into a new
                // message under the body's chatId and sender. The copy gets a fresh sequence id
                // and cmd 5, is written synchronously, and is delivered in place of the original.
                if ("10001".equals(imMessage.from) &&
                        imMessage.msgType == IMMessage.MSG_TYPE_DYNAMIC_AT) {
                    // 动态提醒消息
                    DynamicAtMessageBody dynamicAtMessageBody = (DynamicAtMessageBody) imMessage.msgBody;
                    IMMessage dynamicImMsg = IMMessage.createIMMessage(dynamicAtMessageBody.chatId,
                            dynamicAtMessageBody.from, null, imMessage.msgId, imMessage.type, imMessage.mime,
                            imMessage.receiverType, imMessage.time, dynamicAtMessageBody,
                            imMessage.direction, imMessage.status);
                    dynamicImMsg.msgSequenceId = nextSequenceId();
                    dynamicImMsg.cmd = 5;
                    insertIMMessageToSql(dynamicImMsg);
                    dispenseReceivedIMMsg(dynamicImMsg);
                } else {
                    dispenseReceivedIMMsg(imMessage);

                    // For msgType 3 the rose is also recorded in UnreceivedRoseDao.
                    if (imMessage.msgType == IMMessage.MSG_TYPE_ROSE && imMessage.msgBody != null) {
                        // The cast assumes the rose type maps to RoseMessageBody. The rose's id,
                        // sender, time, count and kind are copied into the SessionInfo row.
                        RoseMessageBody roseMessageBody = (RoseMessageBody) imMessage.msgBody;
                        SessionInfo sessionInfo = new SessionInfo();
                        sessionInfo.setFlowerId(roseMessageBody.flowerId);
                        sessionInfo.setContact(imMessage.from);
                        sessionInfo.setSendTime(imMessage.time);
                        sessionInfo.setNum(roseMessageBody.num);
                        sessionInfo.setType(roseMessageBody.type);
                        UnreceivedRoseDao.insert(sessionInfo);
                    }
                }
            }
        }
    }

    /**
     * Entry point for every frame from the helper. Send acknowledgements (cmd 4) skip dedup. Other
     * frames are dropped if already stamped and stamped before dispatch, so a repeat in the window
     * goes nowhere. A cmd outside the switch is ignored, and each cast assumes the helper delivers
     * the matching subclass.
     */
    private void handleMessage(SuperMsg msg) {
        if (msg != null) {
            removePendingMsg(msg);
            if (msg.cmd != 4) {
                if (isRepeatedMsg(msg)) {
                    DebugLog.info(TAG, "handleMessage repeated msg: cmd: " + msg.cmd + ", msgSequenceId: " + msg.msgSequenceId);
                    return;
                }
                markMsgHandled(msg);
            }

            if (shouldIgnoreMsg(msg)) {
                return;
            }

            switch (msg.cmd) {
                case 4:
                    handleIMMessageRespond((IMMessageRet) msg);
                    break;
                case 5:
                    handleReceivedIMMessage((IMMessage) msg);
                    break;
                case 1:
                    handleGetSessionListRespond((GetSessionListMsgRet) msg);
                    break;
                case 2:
                    handleGetHistoryMsgRespond((GetHistoryMsgRet) msg);
                    break;
                case 3:
                    handleGetSessionRespond((GetSessionMsgRet) msg);
                    break;
                case 10:
                    handleGetContactInfoRespond((GetContactInfoMsgRet) msg);
                    break;
                case 11:
                    handleSetMsgReadRespond((SetMsgReadMsgRet) msg);
                    break;
            }
        }
    }

    /**
     * Parsing a chat message fills in its msgBody and msgType in place, and handlers further on
     * see those fields. A rose message with no body yields no stamp and never counts as repeated.
     * Two copies of msgId 7 within the window: the first is stamped and dispatched, the second
     * returns true here.
     */
    private boolean isRepeatedMsg(SuperMsg msg) {
        if (msg == null) return false;
        Long handledTime = null;
        if (msg.cmd == 5) {
            IMMessage imMessage = parseMsgBody((IMMessage) msg);
            if (imMessage.msgType == IMMessage.MSG_TYPE_ROSE
                    || imMessage.msgType == IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE
                    || imMessage.msgType == IMMessage.MSG_TYPE_BACK_ROSE) {
                RoseMessageBody roseMessageBody = (RoseMessageBody) imMessage.msgBody;
                if (roseMessageBody != null) {
                    handledTime = handledFlowerIdTimes.get(roseMessageBody.flowerId);
                }
            } else {
                handledTime = handledMsgIdTimes.get(((IMMessage) msg).msgId);
            }
        } else {
            handledTime = handledSeqTimes.get(msg.msgSequenceId);
        }

        return null != handledTime;
    }

    private void markMsgHandled(SuperMsg msg) {
        if (msg != null) {
            if (msg.cmd == 5) {
                // The message was already parsed by isRepeatedMsg. This parses its content again
                // so the type and body used for the key match.
                IMMessage imMessage = parseMsgBody((IMMessage) msg);
                if (imMessage.msgType == IMMessage.MSG_TYPE_ROSE
                        || imMessage.msgType == IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE
                        || imMessage.msgType == IMMessage.MSG_TYPE_BACK_ROSE) {
                    RoseMessageBody roseMessageBody = (RoseMessageBody) imMessage.msgBody;
                    if (roseMessageBody != null) {
                        handledFlowerIdTimes.put(roseMessageBody.flowerId, System.currentTimeMillis());
                    }
                } else {
                    handledMsgIdTimes.put(((IMMessage) msg).msgId, System.currentTimeMillis());
                }
            } else {
                handledSeqTimes.put(msg.msgSequenceId, System.currentTimeMillis());
            }

        }
    }

    /**
     * An entry stamped at 0 survives a pass at 60000 ms, since 60000 > 60000 is false, and goes on
     * the pass at 70000 ms. Removal during iteration is permitted by ConcurrentHashMap.
     */
    private void cleanExpiredRecords() {
        long now = System.currentTimeMillis();

        if (handledMsgIdTimes.size() > 0) {
            Map<Long, Long> map = handledMsgIdTimes;
            for (Long key : map.keySet()) {
                if (now - map.get(key) > RECORD_EXPIRE_MS) {
                    map.remove(key);
                }
            }
        }
        if (handledSeqTimes.size() > 0) {
            Map<Integer, Long> map = handledSeqTimes;
            for (Integer key : map.keySet()) {
                if (now - map.get(key) > RECORD_EXPIRE_MS) {
                    map.remove(key);
                }
            }
        }
        if (handledFlowerIdTimes.size() > 0) {
            Map<String, Long> map = handledFlowerIdTimes;
            for (String key : map.keySet()) {
                if (now - map.get(key) > RECORD_EXPIRE_MS) {
                    map.remove(key);
                }
            }
        }
    }

    private boolean shouldIgnoreMsg(SuperMsg msg) {
        return false;
    }

    /**
     * Returns the same object after changing it. Empty content, or a type/mime pair with no body
     * class, leaves msgBody as it was, but msgType is always recomputed.
     */
    private IMMessage parseMsgBody(IMMessage imMessage) {
        if (!TextUtils.isEmpty(imMessage.content)) {
            Class<? extends BaseMessageBody> msgBodyClass = IMMessage.getMsgBodyClass(imMessage.type, imMessage.mime);
            if (msgBodyClass != null) {
                imMessage.msgBody = JsonUtils.parseObject(imMessage.content, msgBodyClass);
            }
        }
        imMessage.msgType = IMMessage.getMsgType(imMessage.type, imMessage.mime);
        return imMessage;
    }

    /**
     * Each broadcast method here shares this shape. The inner try keeps one failing listener from
     * skipping the rest and ensures finishBroadcast is reached. The outer try catches
     * beginBroadcast throwing, as it does when another broadcast on the same list is in progress.
     */
    private void dispatchRequestRespond(BaseMsgRet msgRet) {
        if (msgRet != null) {
            try {
                RequestBaseCallback callback;
                int count = requestCallbacks.beginBroadcast();
                DebugLog.info(TAG, "handleIMRequestRespond N: " + count);
                for (int index = 0; index < count; index++) {
                    try {
                        callback = requestCallbacks.getBroadcastItem(index);
                        callback.onRequestSuccess(msgRet.cmd, msgRet.msgSequenceId, msgRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "handleIMRequestRespond onSuccess error: " + e.getMessage());
                    }
                }

                requestCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "handleIMRequestRespond error: " + e.getMessage());
            }
        }
    }

    /**
     * Passes cmd, sequence id and the whole response to each onSessionList listener.
     */
    private void handleGetSessionListRespond(GetSessionListMsgRet msgRet) {
        if (msgRet != null) {
            try {
                GetSessionListCallback callback;
                int count = sessionListCallbacks.beginBroadcast();
                DebugLog.info(TAG, "handleGetSessionListRespond N: " + count);

                for (int index = 0; index < count; index++) {
                    try {
                        callback = sessionListCallbacks.getBroadcastItem(index);
                        callback.onSessionList(msgRet.cmd, msgRet.msgSequenceId, msgRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "handleGetSessionListRespond onSuccess error: " + e.getMessage());
                    }
                }

                sessionListCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "handleGetSessionListRespond error: " + e.getMessage());
            }
        }
    }

    /**
     * Same pattern for history responses, through onHistoryMsg.
     */
    private void handleGetHistoryMsgRespond(GetHistoryMsgRet msgRet) {
        if (msgRet != null) {
            try {
                GetHistoryMsgCallback callback;
                int count = historyCallbacks.beginBroadcast();
                DebugLog.info(TAG, "handleGetHistoryMsgRespond N: " + count);

                for (int index = 0; index < count; index++) {
                    try {
                        callback = historyCallbacks.getBroadcastItem(index);
                        callback.onHistoryMsg(msgRet.cmd, msgRet.msgSequenceId, msgRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "handleGetHistoryMsgRespond onSuccess error: " + e.getMessage());
                    }
                }

                historyCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "handleGetHistoryMsgRespond error: " + e.getMessage());
            }
        }
    }

    /**
     * Same pattern for single-session responses, through onSessionMsg.
     */
    private void handleGetSessionRespond(GetSessionMsgRet msgRet) {
        if (msgRet != null) {
            try {
                GetSessionCallback callback;
                int count = sessionCallbacks.beginBroadcast();
                DebugLog.info(TAG, "handleGetSessionRespond N: " + count);

                for (int index = 0; index < count; index++) {
                    try {
                        callback = sessionCallbacks.getBroadcastItem(index);
                        callback.onSessionMsg(msgRet.cmd, msgRet.msgSequenceId, msgRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "handleGetSessionRespond onSuccess error: " + e.getMessage());
                    }
                }

                sessionCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "handleGetSessionRespond error: " + e.getMessage());
            }
        }
    }

    /**
     * Same pattern for contact-info responses, through onContactInfo.
     */
    private void handleGetContactInfoRespond(GetContactInfoMsgRet msgRet) {
        if (msgRet != null) {
            try {
                GetContactInfoCallback callback;
                int count = contactCallbacks.beginBroadcast();
                DebugLog.info(TAG, "handleGetContactInfoRespond N: " + count);

                for (int index = 0; index < count; index++) {
                    try {
                        callback = contactCallbacks.getBroadcastItem(index);
                        callback.onContactInfo(msgRet.cmd, msgRet.msgSequenceId, msgRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "handleGetContactInfoRespond onSuccess error: " + e.getMessage());
                    }
                }

                contactCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "handleGetContactInfoRespond error: " + e.getMessage());
            }
        }
    }

    /**
     * Same pattern for mark-read results, through onSetMsgReadResult.
     */
    private void handleSetMsgReadRespond(SetMsgReadMsgRet msgRet) {
        if (msgRet != null) {
            try {
                SetMsgReadCallback callback;
                int count = setReadCallbacks.beginBroadcast();
                DebugLog.info(TAG, "handleSetMsgReadRespond N: " + count);

                for (int index = 0; index < count; index++) {
                    try {
                        callback = setReadCallbacks.getBroadcastItem(index);
                        callback.onSetMsgReadResult(msgRet.cmd, msgRet.msgSequenceId, msgRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "handleSetMsgReadRespond onSuccess error: " + e.getMessage());
                    }
                }

                setReadCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "handleSetMsgReadRespond error: " + e.getMessage());
            }
        }
    }

    /**
     * A blacklisted result goes down the failure path, which marks the stored message as failed.
     * Any other result counts as success: the new msgId and status are queued for writing before
     * listeners get onSendSuccess. The database write itself happens later on the insert thread.
     */
    private void handleIMMessageRespond(IMMessageRet msgRet) {
        if (msgRet != null) {
            if (msgRet.data == ResultCode.CODE_BLACKLISTED) {
                dispatchSendFail(msgRet, ResultCode.CODE_BLACKLISTED);
                HashMap<String, String> statData = new HashMap<>();
                statData.put("id", "sendFail");
                statData.put("reason", "1");
                ImStatManager.getInstance().onEvent("Im", statData);
            } else {
                try {
                    MessageSendCallback callback;
                    HashMap<String, String> statData = new HashMap<>();
                    statData.put("id", "send");
                    statData.put("msgId", "" + msgRet.msgId);
                    statData.put("online", "" + msgRet.online);
                    ImStatManager.getInstance().onEvent("Im", statData);

                    updateSendStatus(msgRet, IMMessage.STATUS_SUCCESS);

                    int count = sendCallbacks.beginBroadcast();
                    DebugLog.info(TAG, "handleIMMessageRespond N: " + count);

                    for (int index = 0; index < count; index++) {
                        try {
                            callback = sendCallbacks.getBroadcastItem(index);
                            callback.onSendSuccess(msgRet.msgSequenceId, msgRet);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.error(TAG, "handleIMMessageRespond onSuccess error: " + e.getMessage());
                        }
                    }

                    sendCallbacks.finishBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "handleIMMessageRespond error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * While the session list is unsaved, the raw, unparsed message is buffered and nothing else
     * happens. Once saved, a stored message goes through the insert thread, which delivers it
     * after writing. A message that is not stored is delivered directly.
     */
    private void handleReceivedIMMessage(IMMessage imMessage) {
        if (imMessage != null) {
            HashMap<String, String> statData = new HashMap<>();
            statData.put("id", "receive");
            statData.put("msgId", "" + imMessage.msgId);
            ImStatManager.getInstance().onEvent("Im", statData);

            synchronized (this) {
                if (!sessionListSaved) {
                    if (pendingReceivedMsgs == null) {
                        pendingReceivedMsgs = new ArrayList<>();
                    }
                    pendingReceivedMsgs.add(imMessage);
                    return;
                }
            }

            // A null result from parsing means the message is neither stored nor delivered.
            IMMessage parsedMsg = IMMessage.parseReceivedIMMsg(imMessage);
            if (parsedMsg != null) {
                if (IMMessage.isInsertIMMsgToSql(parsedMsg)) {
                    enqueueInsert(parsedMsg, IMMessage.DIRECTION_RECEIVE);
                } else {
                    dispenseReceivedIMMsg(parsedMsg);
                }
            }
        }
    }

    /**
     * Synchronized because delivery comes from the insert thread, download callbacks and the
     * replay task. Two overlapping beginBroadcast calls on one list would throw.
     */
    private synchronized void dispenseReceivedIMMsg(IMMessage imMessage) {
        if (imMessage != null) {
            try {
                MessageReceiveCallback callback;
                int count = receiveCallbacks.beginBroadcast();
                DebugLog.info(TAG, "dispenseReceivedIMMsg N: " + count);

                for (int index = 0; index < count; index++) {
                    try {
                        callback = receiveCallbacks.getBroadcastItem(index);
                        callback.onMessageReceived(imMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "dispenseReceivedIMMsg onReceive error: " + e.getMessage());
                    }
                }

                receiveCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "dispenseReceivedIMMsg error: " + e.getMessage());
            }
        }
    }

    /**
     * Progress and total are forwarded as given, keyed by the message's sequence id.
     */
    private void dispatchSendProgress(IMMessage imMessage, int progress, int totalSize) {
        if (imMessage != null) {
            try {
                MessageSendCallback callback;
                int count = sendCallbacks.beginBroadcast();
                DebugLog.info(TAG, "handleIMMsgSendProgress N: " + count);

                for (int index = 0; index < count; index++) {
                    try {
                        callback = sendCallbacks.getBroadcastItem(index);
                        callback.onSendProgress(imMessage.msgSequenceId, progress, totalSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "handleIMMsgSendProgress onProgress error: " + e.getMessage());
                    }
                }

                sendCallbacks.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "handleIMMsgSendProgress error: " + e.getMessage());
            }
        }
    }

    /**
     * The pending entry is dropped first so the timer does not resend it. cmd 4 failures set
     * status 2 and go to the send callbacks; other cmds go to request callbacks through
     * onRequestFailed.
     */
    private void dispatchSendFail(SuperMsg msg, int errorCode) {
        if (msg != null) {
            removePendingMsg(msg);

            if (msg.cmd == 4) {
                try {
                    // Queues the failed status for the stored row before listeners are told.
                    updateSendStatus(msg, IMMessage.STATUS_FAIL);

                    MessageSendCallback callback;
                    int count = sendCallbacks.beginBroadcast();
                    DebugLog.info(TAG, "handleMessageSendFail cmd: " + msg.cmd + ", N: " + count);

                    for (int index = 0; index < count; index++) {
                        try {
                            callback = sendCallbacks.getBroadcastItem(index);
                            callback.onSendError(msg.msgSequenceId, errorCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.error(TAG, "handleMessageSendFail onFail cmd: " + msg.cmd + ", error: " + e.getMessage());
                        }
                    }

                    sendCallbacks.finishBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "handleMessageSendFail cmd: " + msg.cmd + ", error: " + e.getMessage());
                }
            } else {

                try {
                    RequestBaseCallback callback;
                    int count = requestCallbacks.beginBroadcast();
                    DebugLog.info(TAG, "handleMessageSendFail cmd: " + msg.cmd + ", N: " + count);

                    for (int index = 0; index < count; index++) {
                        try {
                            callback = requestCallbacks.getBroadcastItem(index);
                            callback.onRequestFailed(msg.cmd, msg.msgSequenceId, errorCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.error(TAG, "handleMessageSendFail onFail cmd: " + msg.cmd + ", error: " + e.getMessage());
                        }
                    }

                    requestCallbacks.finishBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "handleMessageSendFail cmd: " + msg.cmd + ", error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Looks first for the message still waiting in insertQueue. If found, that object is changed
     * and offered again, so the insert thread saves it with the new status and then updates the
     * row. Example: seq 42 acknowledged while queued: both queued copies carry the acknowledged
     * msgId and success status. Otherwise the stored row is read, changed and re-queued as an
     * update. The cast to IMMessageRet only happens on the success path, so failures may pass any
     * SuperMsg.
     */
    private void updateSendStatus(SuperMsg msg, int status) {
        boolean found = false;
        if (insertQueue.size() > 0) {
            Iterator<IMMessage> iterator = insertQueue.iterator();
            while (iterator.hasNext()) {
                IMMessage next = iterator.next();
                if (next != null && next.msgSequenceId == msg.msgSequenceId) {
                    if (status == IMMessage.STATUS_SUCCESS) {
                        next.msgId = ((IMMessageRet) msg).msgId;
                        next.status = IMMessage.STATUS_SUCCESS;
                    } else if (status == IMMessage.STATUS_FAIL) {
                        next.status = IMMessage.STATUS_FAIL;
                    }

                    enqueueInsert(next, IMMessage.DIRECTION_SEND);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            // Holding insertLock means the insert thread cannot be between polling this message
            // and writing it. The message is therefore either still queued or already in the
            // database.
            synchronized (insertLock) {
                IMMessage imMessage = IMMessageDao.queryBySequenceId(msg.msgSequenceId);
                if (imMessage != null) {
                    if (status == IMMessage.STATUS_SUCCESS) {
                        imMessage.msgId = ((IMMessageRet) msg).msgId;
                        imMessage.status = IMMessage.STATUS_SUCCESS;
                    } else if (status == IMMessage.STATUS_FAIL) {
                        imMessage.status = IMMessage.STATUS_FAIL;
                    }

                    enqueueInsert(imMessage, IMMessage.DIRECTION_SEND);
                } else {
                    DebugLog.error(TAG, "updateIMMsgSendStatus error: imMessage is null, msgSequenceId: " + msg.msgSequenceId);
                }
            }
        }
    }

    /**
     * The list is swapped under the same lock handleReceivedIMMessage uses, so messages arriving
     * during replay go to the fresh list rather than the one being replayed. Replay runs on the
     * pool with a 10 ms pause per message.
     */
    private void handleReceivedMsgs() {
        if (pendingReceivedMsgs == null || pendingReceivedMsgs.size() == 0) {
            DebugLog.info(TAG, "handleReceivedMsgs no msg");
            DebugLog.writeDebugLogTo("handleReceivedMsgs no msg", MessageManager.getLogFileName());
        } else {
            DebugLog.info(TAG, "handleReceivedMsgs size: " + pendingReceivedMsgs.size());
            DebugLog.writeDebugLogTo("handleReceivedMsgs size: " + pendingReceivedMsgs.size(), MessageManager.getLogFileName());
            final ArrayList<IMMessage> replayMsgs;
            synchronized (this) {
                replayMsgs = pendingReceivedMsgs;
                pendingReceivedMsgs = new ArrayList<>();
            }
            DefaultThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    for (IMMessage msg : replayMsgs) {
                        // Re-enters the normal receive path. Since the save receiver has already
                        // set sessionListSaved, these messages are parsed and stored now. If a new
                        // session-list request clears the flag first, they are buffered again.
                        handleReceivedIMMessage(msg);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    replayMsgs.clear();
                }
            });
        }
    }

    /**
     * Serves uploads of sent files and downloads of received ones. The message's direction decides
     * which branch onSuccess takes.
     */
    private OssManager.UploadCallback uploadCallback = new OssManager.UploadCallback() {

        @Override
        public void onProgress(IMMessage imMessage, int progress, long currentSize, long totalSize) {
            DebugLog.error(TAG, "onProgress msgSequenceId:" + imMessage.msgSequenceId + " currentSize: " + currentSize + " totalSize: " + totalSize + " progress:" + progress);
            // The total is cast from long to int for the callback signature.
            dispatchSendProgress(imMessage, progress, (int) totalSize);
        }

        @Override
        public void onSuccess(IMMessage imMessage, String objectKey, InputStream inputStream) {
            DebugLog.error(TAG, "onSucceed msgSequenceId:" + imMessage.msgSequenceId + " objectKey: " + objectKey + " message.direction:" + imMessage.direction);

            if (imMessage.direction == IMMessage.DIRECTION_SEND) {
                BaseFileMessageBody fileBody = (BaseFileMessageBody) imMessage.msgBody;

                // The uploaded object key goes into the body before packageIMMsgForSend builds the
                // outgoing message. isFileUploaded keeps a later sendIMMessage from uploading it
                // again.
                fileBody.objectKey = objectKey;
                IMMessage fileIMMessage = IMMessage.packageIMMsgForSend(imMessage);
                fileIMMessage.isFileUploaded = true;
                sendMessage(fileIMMessage);
            } else if (imMessage.direction == IMMessage.DIRECTION_RECEIVE) {
                if (imMessage.msgType == IMMessage.MSG_TYPE_VOICE) {
                    // The temp file name is the MD5 hex of the object key, so the same key always
                    // maps to the same file path. A received file that is not voice is neither
                    // saved nor delivered here.
                    String tmpName = Md5Utils.md5Hex(objectKey);
                    File voiceTmpFile = SdCardFileUtils.getVoiceTmpFile(BaseApplication.getAppContext(), tmpName);
                    SdCardFileUtils.writeStreamToFile(BaseApplication.getAppContext(), inputStream, voiceTmpFile);
                    BaseFileMessageBody fileBody = (BaseFileMessageBody) imMessage.msgBody;
                    fileBody.localPath = voiceTmpFile.getAbsolutePath();
                    // Content is rebuilt so the stored JSON carries the new localPath before
                    // saving and delivery.
                    imMessage.content = JsonUtils.toJsonString(imMessage.msgBody);
                    IMMessageDao.saveMessage(imMessage);

                    dispenseReceivedIMMsg(imMessage);
                }
            }
        }

        @Override
        public void onFailure(IMMessage imMessage, String clientErrorInfo, String serverErrorInfo) {
            DebugLog.error(TAG, "onFailed msgSequenceId:" + imMessage.msgSequenceId + " clientErrorInfo: " + clientErrorInfo + " serverErrorInfo:" + serverErrorInfo);
            // A received voice whose file can't be fetched is still saved and passed on, without a
            // local path; every failure is also reported through dispatchSendFail with code 1.
            if (imMessage.direction == IMMessage.DIRECTION_RECEIVE) {
                IMMessageDao.saveMessage(imMessage);
                dispenseReceivedIMMsg(imMessage);
            }
            dispatchSendFail(imMessage, ResultCode.ERROR_FAIL);
        }
    };

    /**
     * Installed by start(). Every frame the helper decodes is handed to handleMessage on whatever
     * thread the helper calls from.
     */
    private MessageHelper.MessageListener connectionListener = new MessageHelper.MessageListener() {
        @Override
        public void onMessage(SuperMsg msg) {
            handleMessage(msg);
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Lets the first delivery after registration skip the login broadcast.
        private boolean firstReceive = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the controller's own context, not the one passed to onReceive, to query the
            // network.
            if (NetworkUtils.isNetworkAvailable(MessageController.this.context)) {
                setNetworkAvailable(true);
                if (firstReceive) {
                    firstReceive = false;
                } else {
                    if (connectionManager != null) {
                        connectionManager.sendLoginBroadcast();
                    }
                }
            } else {
                setNetworkAvailable(false);
            }
        }
    };

    /**
     * Waking the screen is used as a cue to reconnect if the helper has dropped its server
     * connection.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (connectionManager != null) {
                reconnectIfNeeded();
            }
        }
    };

    /**
     * The initialized flag set here is what sendMessageTracked checks before letting ordinary
     * requests through.
     */
    private BroadcastReceiver sessionListRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (MessageManager.REFRESH_SESSION_LIST_SUCCESS_ACTION.equals(action)) {
                if (connectionManager != null) {
                    connectionManager.setInitialized(true);
                }
                DebugLog.info(TAG, "received refresh session list success broadcast");
                DebugLog.writeDebugLogTo("received refresh session list success broadcast", MessageManager.getLogFileName());
            } else if (MessageManager.REFRESH_SESSION_LIST_FAIL_ACTION.equals(action)) {
                if (connectionManager != null) {
                    connectionManager.setInitialized(false);
                }
                DebugLog.info(TAG, "received refresh session list fail broadcast");
                DebugLog.writeDebugLogTo("received refresh session list fail broadcast", MessageManager.getLogFileName());
            }
        }
    };

    private BroadcastReceiver sessionListSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The flag is set before replay so the replayed messages pass straight through
            // handleReceivedIMMessage instead of being buffered again.
            sessionListSaved = true;
            handleReceivedMsgs();

            DebugLog.info(TAG, "received save session list success broadcast");
            DebugLog.writeDebugLogTo("received save session list success broadcast", MessageManager.getLogFileName());
        }
    };

}
