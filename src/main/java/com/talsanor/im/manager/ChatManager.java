/*
 * Singleton that sits between the UI and MessageManager. Outgoing requests pass through
 * ChatDelegate, while register() makes this object the listener for nine message types, so
 * messages of those types reach onMessage. There processMessage fetches and stores an unknown
 * sender's contact, routes single-chat messages to the notification bar or clears invisible counts
 * depending on isInBackground, and tells MessageObservers; a pool task then records the highest
 * msgId seen in SharedPreferences under a key derived from the user id. Blacklist send failures
 * insert a local prompt message, and reconnectIfPausedTooLong reconnects after more than 10
 * seconds paused.
 */
package com.talsanor.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.account.AccountManager;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.Md5Utils;
import com.talsanor.im.R;
import com.talsanor.im.callback.ImCallbacks.ContactInfoCallback;
import com.talsanor.im.callback.ImCallbacks.GetSessionCallback;
import com.talsanor.im.callback.ImCallbacks.HistoryCallback;
import com.talsanor.im.callback.ImCallbacks.MessageCallback;
import com.talsanor.im.callback.ImCallbacks.ProgressCallback;
import com.talsanor.im.callback.ImCallbacks.SessionListCallback;
import com.talsanor.im.callback.ImCallbacks.SetMsgReadCallback;
import com.talsanor.im.config.ResultCode;
import com.talsanor.im.dao.ContactDao;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.notibar.NotiBarManagerProxy;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.PromptMessageBody;
import com.talsanor.im.mapping.respond.ContactInfo;
import com.talsanor.im.mapping.respond.GetContactInfoMsgRet;
import com.talsanor.im.mapping.respond.IMMessageRet;
import com.talsanor.im.model.ChatSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天管理类
 *
 * 封装了消息发送、接收、联系人保存等处理逻辑
 */
public class ChatManager implements MessageCallback {

    private static final String TAG = "ChatManager";

    private static final String SP_FILE_NAME = "IM_MSG";
    /**
     * Key prefix; the full key appends the MD5 hex of the current user id, so each account keeps
     * its own latest message id.
     */
    private static final String SP_KEY_LATEST_MSG_ID = "KEY_LATEST_IM_MSG_ID_";
    /**
     * 10 * 1000 ms = 10 seconds paused before reconnectIfPausedTooLong forces a reconnect.
     */
    private static final long PAUSED_RECONNECT_DELAY_MS = 10 * 1000;

    /**
     * Created lazily by getInstance; release() drops it so the next getInstance builds a fresh one
     * with no observers and no listener.
     */
    private static ChatManager instance = null;

    private Context context;

    /**
     * Read by every forwarder from setListener at delivery time, so replacing it redirects all
     * nine message types at once; while null, incoming messages are dropped silently.
     */
    private MessageCallback listener;

    private ChatDelegate chatDelegate;

    /**
     * Observers are called in insertion order; addObserver does not check for duplicates, so one
     * added twice is called twice.
     */
    private List<MessageObserver> observers;
    /**
     * In-memory copy of the highest stored msgId; 0 means not yet loaded, so the first message
     * handled reads the stored value.
     */
    private long latestMsgIdSynced = 0;

    /**
     * Starts true, so until setInBackground(false) is called messages are passed to the
     * notification bar.
     */
    private boolean isInBackground = true;

    private boolean isPaused = false;

    /**
     * 0 means no pause measurement has started; after that it is only moved to the time of the
     * last forced reconnect, and setPaused never resets it.
     */
    private long pausedSince = 0;

    /**
     * listener stays null until register() or setListener() is called.
     */
    private ChatManager() {
        context = BaseApplication.getContext();
        listener = null;
        chatDelegate = new ChatDelegate();
        observers = new ArrayList<>();
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls construct only one
     * instance.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passing this makes incoming messages of the nine registered types arrive at onMessage below.
     */
    public void register() {
        setListener(this);
    }

    /**
     * 发送消息：标记为发送中，按需保存联系人信息，并转发发送结果。
     * @param message  待发送的消息
     * @param callback 发送回调
     */
    public void sendMessage(IMMessage message, final ProgressCallback callback) {
        // A null message is ignored and the callback is never invoked.
        if (message != null) {
            // Direction and status are set before saveContactIfNeed because that method takes the
            // contact from the to field only for DIRECTION_SEND.
            message.direction = IMMessage.DIRECTION_SEND;
            message.status = IMMessage.STATUS_SENDING;
            saveContactIfNeed(message);//保存联系人信息
            // The wrapper lets a failure insert the blacklist prompt before the caller hears of
            // it; progress and results pass straight through, and a null callback is allowed.
            chatDelegate.sendMessage(message, new ProgressCallback() {
                @Override
                public void onFailure(int msgSequenceId, int errorCode) {
                    // Runs on every failure; handleSendFailure acts only on error code 110.
                    handleSendFailure(message, errorCode);
                    // By this point any blacklist prompt has been handed to insertIMMsgToSqlAsync
                    // and observers have received onMessageSaved.
                    if (callback != null) {
                        callback.onFailure(msgSequenceId, errorCode);
                    }
                }

                @Override
                public void onUpdate(int msgSequenceId, int progress, int totalSize) {
                    if (callback != null) {
                        callback.onUpdate(msgSequenceId, progress, totalSize);
                    }
                }

                @Override
                public void onResult(int msgSequenceId, IMMessageRet ret) {
                    if (callback != null) {
                        callback.onResult(msgSequenceId, ret);
                    }
                }
            });
        }
    }

    /** 获取会话列表
     * @param last          加载更多的标志位
     * @param callback      回调
     */
    public void getSessionList(long last, SessionListCallback callback) {
        chatDelegate.getSessionList(last, callback);
    }

    /** 获取历史聊天信息
     * @param startMsgId    起始消息的msgid
     * @param endMsgId      结束消息的msgid
     * @param sessionId     按会话id搜索
     * @param callback      回调
     */
    public void getHistoryMessage(long startMsgId, long endMsgId, String sessionId, HistoryCallback callback) {
        chatDelegate.getHistoryMessage(startMsgId, endMsgId, sessionId, callback);
    }

    /** 获取会话信息
     * @param sessionId      session id
     * @param callback      回调
     */
    public void getSession(String sessionId, GetSessionCallback callback) {
        chatDelegate.getSession(sessionId, callback);
    }

    /**
     * 获取联系人信息
     */
    public void getContactInfo(String contact, ContactInfoCallback callback) {
        chatDelegate.getContactInfo(contact, callback);
    }

    /**
     * 设置消息已读
     * @param latestMsgId 最新一条已读消息ID
     * @param callback    回调
     */
    public void setMsgRead(long latestMsgId, SetMsgReadCallback callback) {
        chatDelegate.setMsgRead(latestMsgId, callback);
    }

    //设置消息监听
    public void setListener(MessageCallback listener) {
        this.listener = listener;
        // Each call adds nine forwarders to MessageManager, one per message type below; all of
        // them delegate to the current listener field.
        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_TEXT, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_IMAGE, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_VOICE, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_ROSE, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_BACK_ROSE, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_ROSE_GIFT, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_DYNAMIC_AT, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });

        MessageManager.getInstance().addMessageListener(IMMessage.MSG_TYPE_INVITE_ADD_TAG, new MessageCallback() {
            @Override
            public void onMessage(IMMessage imMessage) {
                if (ChatManager.this.listener != null) {
                    ChatManager.this.listener.onMessage(imMessage);
                }
            }
        });
    }

    @Override
    public void onMessage(IMMessage imMessage) {
        if (imMessage != null) {
            // Processing runs on the calling thread first; the msgId bookkeeping below is queued
            // to QueueThreadPool and runs later.
            processMessage(imMessage);

            //记录最新消息ID
            QueueThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // If nothing is stored the cache stays 0, and the next message reads
                    // SharedPreferences again.
                    if (latestMsgIdSynced == 0) {
                        latestMsgIdSynced = getLatestMsgId();
                    }

                    // Only larger ids are saved: with 500 stored, a message with msgId 498 changes
                    // nothing, while 510 is written and becomes the cached value.
                    if (imMessage.msgId > latestMsgIdSynced) {
                        saveLatestMsgId(imMessage.msgId);
                        latestMsgIdSynced = imMessage.msgId;
                    }
                }
            });
        }
    }

    /** 添加消息监听器到列表中
     * @param observer 消息监听器
     */
    public void addObserver(MessageObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    /** 从列表中移除指定消息监听器
     * @param observer 消息监听器
     */
    public void removeObserver(MessageObserver observer) {
        if (observers != null) {
            // List.remove(Object) drops only the first matching entry, so an observer added twice
            // stays registered once.
            if (observers.contains(observer)) {
                observers.remove(observer);
            }
        }
    }

    /**
     * Only single-chat messages are handled. For a sent message the contact is the to field,
     * falling back to ChatSession.getOtherId with the sessionId and the current user id when to is
     * empty; for a received one it is the from field unless that is "10001"; any other direction
     * leaves no contact and nothing is fetched.
     */
    public void saveContactIfNeed(IMMessage imMessage) {
        if (imMessage != null) {
            if (imMessage.receiverType == IMMessage.RECEIVER_TYPE_SINGLE) {
                String contactId = null;//对方id
                if (imMessage.direction == IMMessage.DIRECTION_SEND) {
                    contactId = imMessage.to;
                    if (TextUtils.isEmpty(contactId)) {
                        contactId = ChatSession.getOtherId(imMessage.sessionId, AccountManager.getInstance().getUserId());
                    }
                } else if (imMessage.direction == IMMessage.DIRECTION_RECEIVE) {
                    // 发送方为 10001 时不获取对方信息
                    if (!"10001".equals(imMessage.from)) {
                        contactId = imMessage.from;
                    }
                }

                if (!TextUtils.isEmpty(contactId)) {
                    // A row id of 0 or less means the contact is not stored yet, which triggers a
                    // fetch through getContactInfo.
                    long contactRowId = ContactDao.queryContactId(contactId);
                    if (contactRowId <= 0) {
                        getContactInfo(contactId, new ContactInfoCallback() {
                            @Override
                            public void onContactInfo(GetContactInfoMsgRet ret) {
                                if (ret != null && ret.data != null) {
                                    ContactInfo contactInfo = ret.data;
                                    // The fetched contact is tied to this message's session before
                                    // it is inserted and change listeners are notified.
                                    contactInfo.sessionId = imMessage.sessionId;
                                    ContactDao.insertContact(contactInfo);
                                    ContactDao.notifyContactChanged(contactInfo);
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                // Failures are only logged; the contact stays unstored, so the
                                // next message from or to it triggers another fetch.
                                DebugLog.error(TAG, "getContactInfo error: code: " + errorCode);
                                DebugLog.writeDebugLogTo("getContactInfo error: code: " + errorCode, MessageManager.getLogFileName());
                            }
                        });
                    }
                }
            }
        } else {
            DebugLog.writeDebugLogTo("saveContactIfNeed error: imMessage is null", MessageManager.getLogFileName());
        }
    }

    /** 获取最新一条消息ID
     * @return 最新一条消息ID
     */
    public long getLatestMsgId() {
        // Returns 0 when context is null or nothing has been stored for the current user.
        long ret = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            // Same key as saveLatestMsgId: prefix plus MD5 hex of MessageSqlManager.getUserId().
            ret = sp.getLong(SP_KEY_LATEST_MSG_ID + Md5Utils.md5Hex(MessageSqlManager.getUserId()), 0);
        }
        return ret;
    }

    /** 存入本地存储
     * @param msgId 消息ID
     */
    public void saveLatestMsgId(long msgId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.putLong(SP_KEY_LATEST_MSG_ID + Md5Utils.md5Hex(MessageSqlManager.getUserId()), msgId).apply();
        }
    }

    public void setInBackground(boolean inBackground) {
        // Coming back to a page while paused clears invisible counts and may close the
        // notification bar.
        isInBackground = inBackground;
        // clearNotiBarState(true) runs on QueueThreadPool, so the counts are cleared after this
        // method returns.
        if (isPaused && !isInBackground) {
            clearNotiBarState(true);
        }
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    /**
     * Must be called repeatedly while paused; the first call only stamps pausedSince. Example:
     * stamped at 0, a call at 12000 ms exceeds 10000, calls connectServerIfNeed and restamps to
     * 12000, so the next reconnect needs a call after 22000 ms. Calls while not paused do nothing.
     */
    public void reconnectIfPausedTooLong() {
        if (isPaused) {
            if (pausedSince == 0) {
                pausedSince = System.currentTimeMillis();
            }
            if (pausedSince > 0) {
                long time = System.currentTimeMillis() - pausedSince;
                if (time > PAUSED_RECONNECT_DELAY_MS) {
                    MessageManager.getInstance().connectServerIfNeed();
                    pausedSince = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Only clears the static reference; forwarders already added to MessageManager are left in
     * place.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Only single-chat messages from a non-empty sender other than "10001" reach the notification
     * bar. When the sender is unknown, dispatch waits for the contact fetch: it happens on success
     * with data or on error, but not when the response or its data is null.
     */
    private void processMessage(IMMessage imMessage) {
        if (imMessage != null) {
            if (imMessage.receiverType == IMMessage.RECEIVER_TYPE_SINGLE) {
                String contactId = imMessage.from;
                if (!TextUtils.isEmpty(contactId) && !"10001".equals(contactId)) {
                    // 获取对方信息入库
                    long contactRowId = ContactDao.queryContactId(contactId);
                    if (contactRowId <= 0) {
                        getContactInfo(contactId, new ContactInfoCallback() {
                            @Override
                            public void onContactInfo(GetContactInfoMsgRet ret) {
                                boolean shouldNotify = false;
                                if (ret != null && ret.data != null) {
                                    ContactInfo contactInfo = ret.data;
                                    contactInfo.sessionId = imMessage.sessionId;
                                    ContactDao.insertContact(contactInfo);
                                    ContactDao.notifyContactChanged(contactInfo);
                                    shouldNotify = true;
                                }
                                if (shouldNotify) {
                                    dispatchToNotiBar(imMessage);
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                DebugLog.error(TAG, "getContactInfo error: code: " + errorCode);
                                DebugLog.writeDebugLogTo("getContactInfo error: code: " + errorCode, MessageManager.getLogFileName());
                                dispatchToNotiBar(imMessage);
                            }
                        });
                    } else {
                        dispatchToNotiBar(imMessage);
                    }
                }
            }

            // Observers are told right away, before any contact fetch finishes: onMessage plus a
            // session change notice when IMMessage.isInsertIMMsgToSql accepts the message,
            // otherwise onMessageSaved with code 0.
            if (IMMessage.isInsertIMMsgToSql(imMessage)) {
                notifyMessage(imMessage);
                IMMessageDao.notifyMessageChanged(imMessage.sessionId);
            } else {
                notifyMessageSaved(imMessage, 0);
            }
        }
    }

    private void dispatchToNotiBar(IMMessage imMessage) {
        if (imMessage != null) {
            // While a page is shown the message is not forwarded to the bar. Invisible counts are
            // cleared without closing the bar.
            if (!isInBackground) {
                clearNotiBarState(false);
            } else {
                NotiBarManagerProxy.getInstance().onMessage(imMessage);
            }
        }
    }

    private void clearNotiBarState(final boolean closeNotiBar) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The count is read before the counts are cleared; the bar is closed only when
                // asked and getInvisibleSessionCount() is above 0, while the clearing below
                // happens in every case.
                if (closeNotiBar && SessionDao.getInvisibleSessionCount() > 0) {
                    NotiBarManagerProxy.getInstance().onClosed();
                }

                SessionDao.clearInvisibleCount();
            }
        });
    }

    /**
     * code is 0 when called from processMessage and the blacklist code when called from
     * handleSendFailure.
     */
    private void notifyMessageSaved(IMMessage imMessage, int code) {
        if (observers != null && observers.size() > 0) {
            for (int i = 0; i < observers.size(); i++) {
                MessageObserver observer = observers.get(i);
                if (observer != null) {
                    observer.onMessageSaved(imMessage, code);
                }
            }
        }
    }

    private void notifyMessage(IMMessage imMessage) {
        if (observers != null && observers.size() > 0) {
            for (int i = 0; i < observers.size(); i++) {
                MessageObserver observer = observers.get(i);
                if (observer != null) {
                    observer.onMessage(imMessage);
                }
            }
        }
    }

    // 错误码 110 时插入一条黑名单提示消息
    private void handleSendFailure(IMMessage imMessage, int code) {
        // The prompt reuses the failed message's session, receiver and receiver type, has no
        // sender and msgId 0, and is timed one unit later: a failed message at time 1000 gives a
        // prompt at 1001.
        if (code == ResultCode.CODE_BLACKLISTED) {
            PromptMessageBody promptMessageBody = new PromptMessageBody();
            promptMessageBody.text = context.getString(R.string.send_msg_blacklist);
            IMMessage msg = IMMessage.createIMMessage(imMessage.sessionId,
                    null, imMessage.to, 0,
                    IMMessage.TYPE_USER, IMMessage.MIME_USER_BLACKLIST_PROMPT, imMessage.receiverType, 1 + imMessage.time,
                    promptMessageBody, IMMessage.DIRECTION_SEND, IMMessage.STATUS_SUCCESS);
            MessageManager.getInstance().insertIMMsgToSqlAsync(msg);
            // Observers are notified right after the insert call returns, with the blacklist code
            // rather than 0.
            notifyMessageSaved(msg, code);
        }
    }


    /**
     * onMessage receives messages that isInsertIMMsgToSql accepts; onMessageSaved receives the
     * others with code 0 and locally inserted blacklist prompts with the failure code.
     */
    public interface MessageObserver {
        void onMessageSaved(IMMessage imMessage, int code);
        void onMessage(IMMessage imMessage);
    }

}
