/*
 * Implements the chat screen's data layer. Most methods either call an HTTP API through
 * HttpResponseListener and pass the parsed result to the caller's callback, or read and write the
 * local IM store through the DAO classes, some of them on a background pool. Message loading is
 * the central path. loadMessagesPage reads a local page and checks it for gaps stored as
 * HistoryCursor entries in SessionDao. Any gap goes to loadMessagesBefore, which pulls history
 * from the server, merges it with stored rows, narrows or drops the cursor, and may re-enter
 * loadMessagesPage through loadMoreHistory. Callbacks are optional throughout: a null callback
 * only skips the notification, except in sendRose, where it also skips building and saving the
 * local rose message.
 */
package com.zaldeto.reader.message.chat2;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener.ResponseCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.helper.ServerTime;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.account.AssetsInfoManager.AssetsInfoCallback;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.social.AddBlacklistParam;
import com.zaldeto.reader.me.mapping.social.GetServerTimeParam;
import com.zaldeto.reader.me.mapping.social.GetServerTimeResult;
import com.zaldeto.reader.me.mapping.social.ValidRoseListResult;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;
import com.zaldeto.reader.message.api.RoseApi;
import com.zaldeto.reader.message.api.SessionApi;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.chat.callback.AssetsCallback;
import com.zaldeto.reader.message.chat.callback.ConversationsCallback;
import com.zaldeto.reader.message.chat.callback.MembersCallback;
import com.zaldeto.reader.message.chat.callback.MessagesCallback;
import com.zaldeto.reader.message.chat.callback.PermissionCallback;
import com.zaldeto.reader.message.chat.callback.ResultCallback;
import com.zaldeto.reader.message.chat.callback.RosePriceCallback;
import com.zaldeto.reader.message.chat.callback.SendCallback;
import com.zaldeto.reader.message.chat.callback.TipCallback;
import com.zaldeto.reader.message.helper.notify.NotificationHelper;
import com.zaldeto.reader.message.mapping.message.GetSessionIsUnlockParam;
import com.zaldeto.reader.message.mapping.message.GetSessionIsUnlockResult;
import com.zaldeto.reader.message.mapping.rose.GetRosePriceParam;
import com.zaldeto.reader.message.mapping.rose.GetRosePriceResult;
import com.zaldeto.reader.message.mapping.rose.PresentRoseParam;
import com.zaldeto.reader.message.mapping.rose.PresentRoseResult;
import com.zaldeto.reader.message.mapping.rose.ReceiveRoseParam;
import com.zaldeto.reader.message.mapping.rose.ReceiveRoseResult;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.zaldeto.reader.message.ui.activity.NewChatActivity;
import com.zaldeto.reader.message.ui.activity.UserReportActivity;
import com.talsanor.im.callback.ImCallbacks.ContactInfoCallback;
import com.talsanor.im.callback.ImCallbacks.HistoryCallback;
import com.talsanor.im.callback.ImCallbacks.ProgressCallback;
import com.talsanor.im.callback.ImCallbacks.SetMsgReadCallback;
import com.talsanor.im.dao.ContactDao;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.dao.UnreceivedRoseDao;
import com.talsanor.im.manager.ChatManager;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.RoseMessageBody;
import com.talsanor.im.mapping.respond.GetContactInfoMsgRet;
import com.talsanor.im.mapping.respond.GetHistoryMsgRet;
import com.talsanor.im.mapping.respond.SetMsgReadMsgRet;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.HistoryCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatModelImpl implements ChatModel
{
    /**
     * Used as the first argument of ChatSession.makeSessionId, so sessionKey depends only on
     * selfQid.
     */
    private static final String EMPTY_STRING            = "";

    /**
     * 10 * 60 * 1000 = 600,000 ms; syncServerTime compares it with the time of the last successful
     * sync.
     */
    private static final long   serverTimeSyncInterval  = 10 * 60 * 1000;                       // ms
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; updateContactInfoIfNeeded refetches a contact only when
     * its stored update time is older than this.
     */
    private static final long   contactRefreshInterval  = 24 * 60 * 60 * 1000;                  // ms

    /**
     * Page size used by loadLatestMessages and loadMoreHistory; loadMessagesPage takes its own
     * pageSize parameter, which hides this field inside that method.
     */
    public static final int     pageSize                = 20;

    private Context             context                 = null;
    private String              selfQid                 = null;
    /**
     * When false, checkPermission reports every session as permitted, and loadMessagesBefore
     * stores rose messages from history without matching them to local ones by flowerId.
     */
    private boolean             roseEnabled             = false;

    /**
     * Key of the self session, built once in the constructor; markDynamicAtRead reads its
     * at-unread count and latest message id.
     */
    private String              sessionKey              = null;

    public ChatModelImpl(Context context, String selfQid, boolean roseEnabled)
    {
        this.context = context;
        this.selfQid = selfQid;
        this.roseEnabled = roseEnabled;
        sessionKey = ChatSession.makeSessionId(EMPTY_STRING, selfQid);
    }

    /**
     * Reports up to twice. onChecked fires at once with the provisional value !roseEnabled ||
     * needCheck and false as the third argument. After the unlock request it fires again with the
     * server's answer and true, or onCheckedWithMessage fires with the provisional value and an
     * error text. Callers therefore see more than one answer per call.
     */
    @Override
    public void checkPermission(final String sessionId, final String toQid, final boolean needCheck, final PermissionCallback callback)
    {
        if (null != callback)
        {
            callback.onChecked(sessionId, !roseEnabled || needCheck, false);
        }

        GetSessionIsUnlockParam param = new GetSessionIsUnlockParam();
        param.toQid = toQid;

        SessionApi.checkSessionUnlock(new HttpResponseListener<GetSessionIsUnlockResult>(GetSessionIsUnlockResult.class, new ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object object)
            {
                GetSessionIsUnlockResult result = (GetSessionIsUnlockResult) object;
                handleUnlockResult(result);
            }

            public void handleUnlockResult(GetSessionIsUnlockResult result)
            {
                // A response without dataJson counts as a format error; the session's DAO state
                // and the notification unlock state are left unchanged.
                if (null == result || null == result.dataJson)
                {
                    if (null != callback)
                    {
                        callback.onCheckedWithMessage(sessionId, !roseEnabled || needCheck, context.getString(R.string.http_connect_data_format_error));
                    }
                    DebugLog.error("ChatModelImpl", "getSessionIsUnlock error: dataJson is null");
                }
                else
                {
                    // The L suffix makes the multiplication long even if lastTime is an int, where
                    // a value like 1,700,000,000 * 1000 would overflow.
                    SessionDao.updateLatestChatTime(sessionId, result.dataJson.lastTime * 1000L);
                    SessionDao.setUnlocked(sessionId, result.dataJson.isUnlock);
                    if (null != callback)
                    {
                        callback.onChecked(sessionId, !roseEnabled || result.dataJson.isUnlock, true);
                    }
                    if (result.dataJson.isUnlock)
                    {
                        // Only a stored state of 0 is moved to 4, so a non-zero state already
                        // stored for this pair of qids survives repeated unlocked answers; a
                        // locked answer resets it to 0 in the else branch.
                        if (NotificationHelper.getUnlockState(context, selfQid, toQid) == 0)
                        {
                            NotificationHelper.setUnlockState(context, selfQid, toQid, 4);
                        }
                    }
                    else
                    {
                        NotificationHelper.setUnlockState(context, selfQid, toQid, 0);
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (null != callback)
                {
                    // A failure keeps the provisional permission value from needCheck and passes
                    // the failure reason on to the caller.
                    callback.onCheckedWithMessage(sessionId, !roseEnabled || needCheck, failedResult.getReason());
                }
                DebugLog.error("ChatModelImpl", "getSessionIsUnlock error: " + failedResult.getReason());
            }
        }), context, param);
    }

    @Override
    public void loadRosePrices(final String toQid, final RosePriceCallback callback)
    {
        GetRosePriceParam param = new GetRosePriceParam();
        param.toQid = toQid;
        // wq is fixed to 1 for price lookups, whereas sendRose takes wq from its caller.
        param.wq = 1;

        RoseApi.getRosePrice(new HttpResponseListener<GetRosePriceResult>(GetRosePriceResult.class, new ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object object)
            {
                GetRosePriceResult result = (GetRosePriceResult) object;
                handleRosePrices(result);
            }

            public void handleRosePrices(GetRosePriceResult result)
            {
                if (null == result || null == result.dataJson)
                {
                    if (null != callback)
                    {
                        callback.onFailed(toQid, context.getString(R.string.http_connect_data_format_error));
                    }
                    DebugLog.error("ChatModelImpl", "getRosePrice error: dataJson is null");
                }
                else
                {
                    if (null != callback)
                    {
                        callback.onLoaded(toQid, result.dataJson.list, result.dataJson.quota);
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (null != callback)
                {
                    callback.onFailed(toQid, failedResult.getReason());
                }
                DebugLog.error("ChatModelImpl", "getRosePrice error: " + failedResult.getReason());
            }
        }), context, param);
    }

    /**
     * When no user is logged in, nothing is requested and the callback is never called, so a
     * caller waiting on AssetsCallback gets no answer in that case.
     */
    @Override
    public void loadAssets(final AssetsCallback callback)
    {
        if (UserAccountManager.getInstance().isLoggedIn())
        {
            AssetsInfoManager.getInstance().requestAssetsInfo(new AssetsInfoCallback()
            {
                @Override
                public void onLoaded(AssetsInfo assetsInfo)
                {
                    if (null != callback)
                    {
                        callback.onAssetsLoaded(assetsInfo);
                    }
                }

                @Override
                public void onFailed()
                {
                    if (null != callback)
                    {
                        callback.onNoAssets();
                    }
                }
            });
        }
    }

    /**
     * Delegates directly to ChatManager; progress and the send result go to the given
     * ProgressCallback.
     */
    @Override
    public void sendMessage(IMMessage message, ProgressCallback callback)
    {
        ChatManager.getInstance().sendMessage(message, callback);
    }

    @Override
    public void sendRose(final String sessionId, final String toQid, final RosePrice price, final int wq,
            final SendCallback callback)
    {
        // A null price makes the whole call a no-op: no request is sent and no callback is called.
        if (null != price)
        {
            // The stats event is sent only while the session is still locked. It carries the mime
            // of the latest received message, or -1 when there is none.
            if (!SessionDao.isUnlocked(sessionId))
            {
                IMMessage lastMsg = IMMessageDao.queryLatestReceived(sessionId);
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put(EMPTY_STRING, EMPTY_STRING);
                eventMap.put("type", String.valueOf((null == lastMsg) ? -1 : lastMsg.mime));
                StatReporter.reportEventMapFlagged(BaseApplication.getInstance(), EMPTY_STRING, eventMap, true);
            }

            PresentRoseParam param = new PresentRoseParam();
            param.toQid = toQid;
            param.num = price.num;
            param.price = price.price;
            param.productName = price.productName;
            // psign is copied only when non-empty, so an empty signature leaves the param's
            // default field value.
            if (!TextUtils.isEmpty(price.psign))
            {
                param.psign = price.psign;
            }
            param.wq = wq;

            RoseApi.presentRose(new HttpResponseListener<PresentRoseResult>(PresentRoseResult.class, new ResponseCallback()
            {
                @Override
                public void onSuccessResponse(Object object)
                {
                    PresentRoseResult result = (PresentRoseResult) object;
                    handlePresentResult(result);
                }

                public void handlePresentResult(PresentRoseResult result)
                {
                    // A missing dataJson is reported with status code 0, which keeps it apart from
                    // HTTP failures; those pass failedResult's own status code.
                    if (null == result || null == result.dataJson)
                    {
                        if (null != callback)
                        {
                            callback.onSendFailed(sessionId, toQid, 0, context.getString(R.string.http_connect_data_format_error));
                        }
                    }
                    else
                    {
                        // The session is marked unlocked before the callback check, so this
                        // happens even when callback is null. The local rose message is only built
                        // and saved when a callback exists. It carries flowerId, which
                        // loadMessagesBefore later uses to attach the server msgId to this row
                        // instead of storing a second copy.
                        SessionDao.setUnlocked(sessionId, true);
                        if (null != callback)
                        {
                            IMMessage message = ChatHelper.createRoseMessage(sessionId, toQid, 0, 0, result.dataJson.flowerId, price.num);
                            IMMessageDao.saveMessage(message);
                            callback.onSent(sessionId, message);
                        }
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult)
                {
                    if (null != callback)
                    {
                        callback.onSendFailed(sessionId, toQid, failedResult.getStatusCode(), failedResult.getReason());
                    }
                }
            }), context, param);
        }
    }

    @Override
    public void receiveRose(String flowerId, final ResultCallback callback)
    {
        ReceiveRoseParam param = new ReceiveRoseParam();
        param.flowerId = flowerId;

        RoseApi.receiveRose(new HttpResponseListener<ReceiveRoseResult>(ReceiveRoseResult.class, new ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object object)
            {
                ReceiveRoseResult result = (ReceiveRoseResult) object;
                handleReceiveResult(result);
            }

            public void handleReceiveResult(ReceiveRoseResult result)
            {
                // Success is reported without inspecting the result, so any successful response
                // counts as received.
                if (null != callback)
                {
                    callback.onSuccess(context.getString(R.string.toast_chat_activity_receive_rose_success));
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (null != callback)
                {
                    callback.onError(failedResult.getReason());
                }
            }
        }), context, param);
    }

    @Override
    public void loadConversations(final ConversationsCallback callback)
    {
        // The session query and the callback both run on the QueueThreadPool worker, not on the
        // calling thread.
        QueueThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<ChatSession> visibleList = SessionDao.getVisibleSessions();
                if (null != callback)
                {
                    callback.onLoaded(visibleList);
                }
            }
        });
    }

    @Override
    public void addToBlacklist(final String sessionId, final String qid, final TipCallback callback)
    {
        AddBlacklistParam param = new AddBlacklistParam();
        param.qid = qid;

        SocialApi.addBlacklist(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object object)
            {
                CommonNoDataResult result = (CommonNoDataResult) object;
                handleBlacklistResult(result);
            }

            public void handleBlacklistResult(CommonNoDataResult result)
            {
                // Any successful response counts as success; the result's content is not checked.
                if (null != callback)
                {
                    callback.onHint(context.getString(R.string.toast_chat_activity_blacklist_success));
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (null != callback)
                {
                    callback.onError(failedResult.getReason());
                }
            }
        }), context, param);
    }

    @Override
    public void saveMessage(IMMessage message)
    {
        MessageManager.getInstance().insertIMMsgToSqlAsync(message);
    }

    @Override
    public void deleteMessagesOfType(String sessionId, int msgType)
    {
        MessageManager.getInstance().clearAllPromptMsg(sessionId, msgType);
    }

    @Override
    public void deleteMessage(int msgSequenceId)
    {
        // Deletion is keyed by the local msgSequenceId, not the server msgId.
        MessageManager.getInstance().deleteIMMessage(msgSequenceId);
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void loadUnreceivedRoses(final String fromId, final MembersCallback callback)
    {
        // The request carries no fields, so it is not filtered by fromId. fromId is only used
        // after the full list has been passed to NotificationHelper, to pick this contact's
        // entries from UnreceivedRoseDao and to tag the callback.
        HttpBaseParam param = new HttpBaseParam();

        SocialApi.getValidRoseList(new HttpResponseListener<ValidRoseListResult>(ValidRoseListResult.class, new ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object object)
            {
                ValidRoseListResult result = (ValidRoseListResult) object;
                handleValidRoses(result);
            }

            public void handleValidRoses(ValidRoseListResult result)
            {
                if (null == result || null == result.dataJson)
                {
                    if (null != callback)
                    {
                        callback.onFailed(fromId, context.getString(R.string.http_connect_data_format_error));
                    }
                    DebugLog.error("ChatModelImpl", "getUnreceivedRose error: dataJson is null");
                }
                else
                {
                    NotificationHelper.saveValidRoses(result.dataJson.list);
                    if (null != callback)
                    {
                        callback.onLoaded(fromId, UnreceivedRoseDao.queryByContact(fromId));
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (null != callback)
                {
                    callback.onFailed(fromId, failedResult.getReason());
                }
                DebugLog.error("ChatModelImpl", "getUnreceivedRose error: " + failedResult.getReason());
            }
        }), context, param);
    }

    /**
     * The request is throttled by the time of the last successful sync. For example, a last sync
     * at 1,000,000 ms and a current time of 1,500,000 ms give 500,000, which is not above 600,000,
     * so nothing is sent; at 1,700,000 ms the request goes out.
     */
    @Override
    public void syncServerTime()
    {
        long serverTimeLatestTime = AppConfigStore.getInstance().getServerTimeLatestTime();
        if (System.currentTimeMillis() - serverTimeLatestTime > serverTimeSyncInterval)
        {
            GetServerTimeParam param = new GetServerTimeParam();
            SocialApi.getServerTime(new HttpResponseListener<GetServerTimeResult>(GetServerTimeResult.class, new ResponseCallback()
            {
                @Override
                public void onSuccessResponse(Object object)
                {
                    GetServerTimeResult result = (GetServerTimeResult) object;
                    handleServerTime(result);
                }

                public void handleServerTime(GetServerTimeResult result)
                {
                    if (null != result && null != result.dataJson)
                    {
                        // The server value is scaled by 1000L before ServerTime gets it, and the
                        // local clock reading stored next to it is what the throttle compares
                        // against. Failures store nothing, so the next call retries at once.
                        ServerTime.setServerTime(result.dataJson.time * 1000L);
                        AppConfigStore.getInstance().setServerTimeLatestTime(System.currentTimeMillis());
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult)
                {
                    DebugLog.error("ChatModelImpl", "getServerTime error: " + failedResult.getReason());
                }
            }), context, param);
        }
    }

    @Override
    public void updateContactInfoIfNeeded(final String sessionId, final String qid)
    {
        // The network is skipped unless the stored update time is more than one day old; a stored
        // time of 0 passes the check.
        long lastContactUpdateTime = ContactDao.queryUpdateTime(qid);
        if (System.currentTimeMillis() - lastContactUpdateTime > contactRefreshInterval)
        {
            ChatManager.getInstance().getContactInfo(qid, new ContactInfoCallback()
            {
                @Override
                public void onContactInfo(GetContactInfoMsgRet response)
                {
                    if (null != response && null != response.data)
                    {
                        // Ensure sessionId correctly set
                        response.data.sessionId = sessionId;

                        // A contactId of 0 or below means no row exists yet, so the contact is
                        // inserted; otherwise the existing row for qid is updated. Listeners are
                        // notified in both cases.
                        long contactId = ContactDao.queryContactId(qid);
                        if (contactId <= 0)
                        {
                            ContactDao.insertContact(response.data);
                        }
                        else
                        {
                            ContactDao.updateContact(qid, response.data);
                        }
                        ContactDao.notifyContactChanged(response.data);
                    }
                }

                @Override
                public void onError(int code)
                {
                    // Errors are logged and also written to the IM log file. The stored update
                    // time does not change, so a later call tries again.
                    DebugLog.error("ChatModelImpl", "updateContactInfoIfNeed error: code: " + code);
                    DebugLog.writeDebugLogTo("updateContactInfoIfNeed error: code: " + code, MessageManager.getLogFileName());
                }
            });
        }
    }

    @Override
    public void loadLatestMessages(String sessionId, MessagesCallback callback)
    {
        // The newest page is loaded with fromMsgId 0. At the newest end, only a cursor whose
        // cursor value is 0 or below can therefore match, or the (0, 0) entry.
        loadMessagesPage(sessionId, pageSize, 0, 0, callback);
    }

    /**
     * Fills one gap described by cursor. Its maxMsgId and cursor value go to the server, pulled
     * messages are merged with the local store, and the result is placed before loadedMsgs, the
     * already collected local messages newer than the gap. Without a session id or cursor,
     * loadedMsgs is returned at once on the calling thread.
     */
    @Override
    public void loadMessagesBefore(final String sessionId, final HistoryCursor cursor, final ArrayList<IMMessage> loadedMsgs, final MessagesCallback callback)
    {
        if (TextUtils.isEmpty(sessionId) || null == cursor)
        {
            if (null != callback)
            {
                callback.onLoaded(sessionId, loadedMsgs, true);
            }
        }
        else
        {
            // The history request is started from a DefaultThreadPool worker, so the
            // QueueThreadPool task of loadMessagesPage that calls this method can return.
            DefaultThreadPool.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    ChatManager.getInstance().getHistoryMessage(cursor.getMaxMsgId(), cursor.getCursor(), sessionId, new HistoryCallback()
                    {
                        @Override
                        public void onHistory(GetHistoryMsgRet response)
                        {
                            // On a missing body, the already collected loadedMsgs are passed back
                            // with the error text so the caller keeps them; the cursor list is not
                            // touched.
                            if (null == response || null == response.data)
                            {
                                if (null != callback)
                                {
                                    callback.onLoadedWithError(sessionId, loadedMsgs, context.getString(R.string.toast_chat_activity_get_history_fail));
                                }
                                DebugLog.error("ChatModelImpl", "getHistoryMessage error: ret is null");
                            }
                            else
                            {
                                ArrayList<IMMessage> messages = new ArrayList<IMMessage>();
                                // The raw cast requires msgs to be an ArrayList at runtime;
                                // otherwise a ClassCastException is thrown inside this callback.
                                ArrayList<IMMessage> pulledList = (ArrayList) response.data.msgs;
                                if (null != pulledList && pulledList.size() > 0)
                                {
                                    IMMessage message = null;
                                    for (int i = 0; i < pulledList.size(); i++)
                                    {
                                        message = IMMessage.parseReceivedIMMsg(pulledList.get(i));

                                        // Messages that fail to parse, or that isInsertIMMsgToSql
                                        // rejects, are dropped and never reach the result or the
                                        // database.
                                        if (null == message)
                                        {
                                            continue;
                                        }

                                        if (!IMMessage.isInsertIMMsgToSql(message))
                                        {
                                            continue;
                                        }

                                        // A sequence id is taken before the own-message check
                                        // below, so an own invite-tag message that is then skipped
                                        // still uses one up.
                                        message.msgSequenceId = MessageManager.getInstance().getSequenceId();

                                        if (!TextUtils.isEmpty(selfQid) && selfQid.equals(message.from))
                                        {
                                            // own messages of type 7 are skipped, the rest become outgoing
                                            if (message.msgType == IMMessage.MSG_TYPE_INVITE_ADD_TAG)
                                            {
                                                continue;
                                            }
                                            else
                                            {
                                                message.direction = IMMessage.DIRECTION_SEND;
                                            }
                                        }

                                        // A rowId of 0 or below means this msgId is not yet stored
                                        // for the session. An existing row is reloaded by its
                                        // sequence id and used in place of the pulled copy.
                                        long rowId = IMMessageDao.getIdByMsgId(message.sessionId, message.msgId);
                                        if (rowId <= 0)
                                        {
                                            // A rose message is matched by flowerId against a
                                            // local one, such as the message sendRose saves; the
                                            // local row gets the server msgId and replaces the
                                            // pulled copy instead of being duplicated. The cast
                                            // assumes rose-type messages carry a RoseMessageBody.
                                            if (roseEnabled && message.msgType == IMMessage.MSG_TYPE_ROSE)
                                            {
                                                String flowerId = ((RoseMessageBody) message.msgBody).flowerId;
                                                IMMessage localMessage = IMMessageDao.findFlowerMessage(flowerId);
                                                if (null != localMessage)
                                                {
                                                    localMessage.msgId = message.msgId;
                                                    IMMessageDao.updateMsgId(localMessage.msgSequenceId, localMessage.msgId);
                                                    message = localMessage;
                                                }
                                                else
                                                {
                                                    ChatHelper.saveReceivedMessage(message);
                                                }
                                            }
                                            else
                                            {
                                                ChatHelper.saveReceivedMessage(message);
                                            }
                                        }
                                        else
                                        {
                                            int localMessageSeqId = IMMessageDao.getMsgSequenceId(message.sessionId, message.msgId);
                                            message = IMMessageDao.queryBySequenceId(localMessageSeqId);
                                        }
                                        // Prepending reverses pulledList's order in messages.
                                        messages.add(0, message);
                                    }

                                    // The unread count is reset only when the server returned at
                                    // least one message.
                                    SessionDao.resetUnreadCount(sessionId);
                                }

                                // calculate cursor list and position
                                ArrayList<HistoryCursor> cursorList = SessionDao.getUnreadHistoryMsgIds(sessionId);
                                // The stored list is reread and searched by value, because cursor
                                // may be a different object. Matching both maxMsgId and the cursor
                                // value finds the entry to change; no match leaves targetCursor
                                // null.
                                HistoryCursor targetCursor = null;
                                if (null != cursorList)
                                {
                                    for (HistoryCursor currentCursor : cursorList)
                                    {
                                        if (currentCursor.getMaxMsgId() == cursor.getMaxMsgId() && currentCursor.getCursor() == cursor.getCursor())
                                        {
                                            targetCursor = currentCursor;
                                            break;
                                        }
                                    }
                                }

                                // The cursor value comes from the last raw pulled entry, not a
                                // parsed one. For example, a gap (maxMsgId 900, cursor 0) whose
                                // pull ends at msgId 850 becomes (900, 850); with no matched entry
                                // nothing changes.
                                if (response.data.more)
                                {
                                    // new cursor, keep maxId of messages unchanged
                                    if (null != pulledList && pulledList.size() > 0)
                                    {
                                        IMMessage lastMessage = pulledList.get(pulledList.size() - 1);
                                        if (null != lastMessage && null != targetCursor)
                                        {
                                            targetCursor.setCursor(lastMessage.msgId);
                                        }
                                    }
                                }
                                else
                                {
                                    // no more history, drop the matched cursor
                                    if (null != cursorList && cursorList.size() > 0)
                                    {
                                        // When targetCursor is null, contains returns false and
                                        // nothing is removed.
                                        if (cursorList.contains(targetCursor))
                                        {
                                            cursorList.remove(targetCursor);
                                        }
                                    }
                                }

                                // The list is written back on every successful response, including
                                // when no entry matched.
                                SessionDao.updateUnreadHistoryMsgIds(sessionId, cursorList);

                                // Fetched history comes first and loadedMsgs after it, so the
                                // gap's messages stay ahead of the newer local ones.
                                if (null != loadedMsgs && loadedMsgs.size() > 0)
                                {
                                    messages.addAll(loadedMsgs);
                                }
                                if (null != callback)
                                {
                                    callback.onLoaded(sessionId, messages, true);
                                    // loadMoreHistory runs after the callback and may start
                                    // another page load, which delivers a further onLoaded to the
                                    // same callback.
                                    loadMoreHistory(sessionId, messages, callback);
                                }
                            }
                        }

                        @Override
                        public void onError(int code)
                        {
                            if (null != callback)
                            {
                                // As with a missing body, loadedMsgs goes back unchanged and the
                                // stored cursors stay as they were.
                                callback.onLoadedWithError(sessionId, loadedMsgs, context.getString(R.string.toast_chat_activity_get_history_fail));
                            }
                            DebugLog.error("ChatModelImpl", "getHistoryMessage error: " + code);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads up to pageSize stored messages before beforeTime and checks them against the session's
     * gap cursors. fromMsgId is the msgId of the nearest newer message already shown. The third
     * callback argument is true for a full page, an invalid request or a server-filled gap. It is
     * false when the local store ran short and no gap remained to fetch.
     */
    @Override
    public void loadMessagesPage(final String sessionId, final int pageSize, final long fromMsgId, final long beforeTime, final MessagesCallback callback)
    {
        // An empty sessionId or a pageSize of 0 skips the query and answers on the calling thread
        // with null and true.
        if (!TextUtils.isEmpty(sessionId) && pageSize != 0)
        {
            QueueThreadPool.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    List<IMMessage> loadedList = IMMessageDao.queryRecentMessages(sessionId, pageSize, beforeTime);
                    ArrayList<HistoryCursor> cursorList = SessionDao.getUnreadHistoryMsgIds(sessionId);

                    // With no local rows, a gap whose cursor value is at most fromMsgId, or the
                    // (0, 0) entry, is fetched from the server. Otherwise the caller gets null and
                    // false.
                    if (null == loadedList || loadedList.size() <= 0)
                    {
                        HistoryCursor cursor = findHistoryCursor(cursorList, 0, fromMsgId);
                        if (null != cursor)
                        {
                            loadMessagesBefore(sessionId, cursor, null, callback);
                        }
                        else
                        {
                            if (null != callback)
                            {
                                callback.onLoaded(sessionId, null, false);
                            }
                        }
                    }
                    else
                    {
                        long newerMsgId = fromMsgId;
                        IMMessage message = null;
                        ArrayList<IMMessage> messages = new ArrayList<IMMessage>();
                        // Walks from the last element to the first while prepending, so messages
                        // ends in loadedList's order but holds only the part walked so far.
                        // newerMsgId tracks the last server-backed msgId seen; rows with msgId 0
                        // or less are kept but never compared.
                        for (int i = loadedList.size() - 1; i >= 0; i--)
                        {
                            message = loadedList.get(i);
                            if (message.msgId > 0)
                            {
                                // A gap between this message and the newer one stops the walk. The
                                // collected newer messages go to loadMessagesBefore as loadedMsgs
                                // and the task ends, leaving this row and older ones out of the
                                // answer.
                                HistoryCursor cursor = findHistoryCursor(cursorList, message.msgId, newerMsgId);
                                if (null != cursor)
                                {
                                    // For a gap whose cursor value is 0, removeSentMessages first
                                    // strips server-backed messages other than dynamic-at ones
                                    // from the collected list.
                                    if (cursor.getCursor() == 0)
                                    {
                                        // remove sent messages
                                        removeSentMessages(messages);
                                    }
                                    loadMessagesBefore(sessionId, cursor, messages, callback);
                                    return;
                                }
                                newerMsgId = message.msgId;
                            }
                            messages.add(0, message);
                        }

                        // A short page means the local store ran out, so one more gap below the
                        // oldest server-backed message is looked for before reporting false.
                        if (messages.size() < pageSize)
                        {
                            HistoryCursor cursor = findHistoryCursor(cursorList, 0, newerMsgId);
                            if (null != cursor)
                            {
                                if (cursor.getCursor() == 0)
                                {
                                    // remove sent messages
                                    removeSentMessages(messages);
                                }
                                loadMessagesBefore(sessionId, cursor, messages, callback);
                            }
                            else
                            {
                                if (null != callback)
                                {
                                    callback.onLoaded(sessionId, messages, false);
                                }
                            }
                        }
                        else
                        {
                            if (null != callback)
                            {
                                callback.onLoaded(sessionId, messages, true);
                            }
                        }
                    }
                }
            });
        }
        else
        {
            if (null != callback)
            {
                callback.onLoaded(sessionId, null, true);
            }
        }
    }

    @Override
    public void loadNewerMessages(String sessionId, MessagesCallback callback)
    {
        // Only the last stored cursor is considered, and only when its cursor value is 0.
        // Otherwise, or with no cursors, nothing happens and the callback is not called.
        // loadedMsgs is null, so the callback receives only the fetched history.
        ArrayList<HistoryCursor> cursorList = SessionDao.getUnreadHistoryMsgIds(sessionId);
        if (null != cursorList && cursorList.size() > 0)
        {
            HistoryCursor latestCursor = cursorList.get(cursorList.size() - 1);
            if (latestCursor.getCursor() == 0)
            {
                loadMessagesBefore(sessionId, latestCursor, null, callback);
            }
        }
    }

    @Override
    public void markDynamicAtRead()
    {
        DefaultThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // No request is made when the count is 0. The local count is cleared before the
                // server call and stays cleared if setMsgRead fails, since errors are only logged.
                boolean isAtMessages = (SessionDao.getDynamicAtUnreadCount(sessionKey) > 0);
                if (isAtMessages)
                {
                    SessionDao.clearDynamicAtUnreadCount();

                    long latestMsgId = SessionDao.getLatestMsgId(sessionKey);
                    ChatManager.getInstance().setMsgRead(latestMsgId, new SetMsgReadCallback()
                    {
                        @Override
                        public void onSetMsgRead(SetMsgReadMsgRet response)
                        {
                            DebugLog.info("ChatModelImpl", "setMsgRead success, data: " + response.data);
                        }

                        @Override
                        public void onError(int code)
                        {
                            DebugLog.info("ChatModelImpl", "code: " + code);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void openUserSpace(String qid)
    {
        UserSpaceActivity.start(context, qid);
    }

    @Override
    public void openNewChat()
    {
        NewChatActivity.start(context);
    }

    @Override
    public void openUserReport(String qid)
    {
        // The report targets a user through REPORT_OBJECT_USER; like the other open methods, it
        // starts the activity from the stored context.
        UserReportActivity.start(context, qid, UserReportActivity.REPORT_OBJECT_USER);
    }

    /**
     * Returns the last cursor in the list, searching from the end, for which olderMsgId <=
     * maxMsgId and newerMsgId >= the cursor value; a (0, 0) entry matches anything. For a cursor
     * (500, 300), olderMsgId 0 with newerMsgId 400 matches, while newerMsgId 200 does not. A null
     * or empty list gives null.
     */
    private HistoryCursor findHistoryCursor(ArrayList<HistoryCursor> cursorList, long olderMsgId, long newerMsgId)
    {
        HistoryCursor cursor = null;
        if (null != cursorList && cursorList.size() != 0)
        {
            for (int i = cursorList.size() - 1; i >= 0; i--)
            {
                cursor = cursorList.get(i);
                if ((olderMsgId <= cursor.getMaxMsgId() && newerMsgId >= cursor.getCursor()) || (cursor.getMaxMsgId() == 0 && cursor.getCursor() == 0))
                {
                    return cursor;
                }
            }
        }

        return null;
    }

    /**
     * Starts another page load only when messages is non-empty and every entry is a rose status
     * message, so a page made only of such entries leads to a further load. fromMsgId is the first
     * positive msgId in the list, or 0 if none, and beforeTime is the time of the first entry. The
     * chain continues until a page holds another kind of message or is answered without a server
     * fetch.
     */
    private void loadMoreHistory(String sessionId, ArrayList<IMMessage> messages, MessagesCallback callback)
    {
        boolean shouldLoadMore = true;
        if (null != messages && messages.size() != 0)
        {
            for (IMMessage message : messages)
            {
                if (!IMMessage.isRoseStatusMessage(message))
                {
                    shouldLoadMore = false;
                    break;
                }
            }

            if (shouldLoadMore)
            {
                long fromMsgId = 0;
                for (IMMessage message : messages)
                {
                    if (message.msgId > 0)
                    {
                        fromMsgId = message.msgId;
                        break;
                    }
                }
                loadMessagesPage(sessionId, pageSize, fromMsgId, messages.get(0).time, callback);
            }
        }
    }

    /**
     * Removes in place every entry with a positive msgId except MSG_TYPE_DYNAMIC_AT ones. The i--
     * after each removal keeps the shifted next element from being skipped. For example, msgIds
     * [5, 6, 0] become [0]: removing 5 shifts 6 to index 0, which is checked again and removed.
     */
    private void removeSentMessages(ArrayList<IMMessage> messages)
    {
        if (null != messages && messages.size() != 0)
        {
            IMMessage message = null;
            for (int i = 0; i < messages.size(); i++)
            {
                message = messages.get(i);
                if (message.msgId > 0 && message.msgType != IMMessage.MSG_TYPE_DYNAMIC_AT)
                {
                    messages.remove(i);
                    i--;
                }
            }
        }
    }
}
