/*
 * Static helpers for the IM side of the reader: they build outgoing message objects stamped with
 * server time, connect and log in to the IM server, and pull the session list into local session
 * and message storage. Connecting fetches the server address over HTTP, retries a few times, then
 * falls back to a configured host before sending a login message. A session list refresh saves
 * each session's last message, adjusts unread counts and opens a history cursor on a worker
 * thread. It then pages through the system session's history and copies dynamic-at messages into
 * their own chat sessions.
 */
package com.zaldeto.reader.message.chat;

import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.example.urlconfig.UrlConfigManager;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils2;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.ServerTime;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.message.api.SessionApi;
import com.zaldeto.reader.message.helper.notify.NotificationHelper;
import com.zaldeto.reader.message.mapping.message.GetIpAndPort;
import com.zaldeto.reader.message.mapping.message.GetIpAndPortResult;
import com.talsanor.im.callback.ImCallbacks;
import com.talsanor.im.config.ServerConfig;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.manager.ChatManager;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.HistoryCursor;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.BaseFileMessageBody;
import com.talsanor.im.mapping.bean.BaseMessageBody;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;
import com.talsanor.im.mapping.bean.ImageMessageBody;
import com.talsanor.im.mapping.bean.PromptMessageBody;
import com.talsanor.im.mapping.bean.RoseMessageBody;
import com.talsanor.im.mapping.bean.TextMessageBody;
import com.talsanor.im.mapping.bean.VoiceMessageBody;
import com.talsanor.im.mapping.request.LoginMsg;
import com.talsanor.im.mapping.respond.GetHistoryMsgRet;
import com.talsanor.im.mapping.respond.GetSessionListMsgRet;
import com.talsanor.im.mapping.respond.SessionListInfo;
import com.talsanor.im.mapping.respond.SessionListWrap;
import com.talsanor.im.oss.OssManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatHelper {

    /**
     * Cap on history messages gathered in one fetch; paging stops once the collected list reaches
     * this size, even if the server still reports more.
     */
    private static final int MAX_HISTORY_SIZE = 200;

    /**
     * Used as the first part of the system session id, so that id varies only with the current
     * user id.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * Builds a text message with the caller's sender and status; msgId is 0 for every locally
     * built message here, and the timestamp is added in createIMMessage.
     */
    public static IMMessage createTextMessage(String sessionId, String sender, String receiver, int receiverType,
            int msgDirection, String text, int msgStatus) {
        TextMessageBody messageBody = new TextMessageBody();
        messageBody.text = text;
        return createIMMessage(sessionId, sender, receiver, 0, IMMessage.TYPE_USER, IMMessage.MIME_USER_TEXT,
                receiverType, messageBody, msgDirection, msgStatus);
    }

    /**
     * Rose gift with a flower id and count; the sender is left null and the status is already
     * success, so no sending state is tracked for it.
     */
    public static IMMessage createRoseMessage(String sessionId, String receiver, int receiverType, int msgDirection,
            String roseId, int count) {
        RoseMessageBody messageBody = new RoseMessageBody();
        messageBody.flowerId = roseId;
        messageBody.num = count;
        return createIMMessage(sessionId, null, receiver, 0, IMMessage.TYPE_SYSTEM, IMMessage.MIME_SYSTEM_PRESENT_ROSE,
                receiverType, messageBody, msgDirection, IMMessage.STATUS_SUCCESS);
    }

    /**
     * Like createRoseMessage but with the receive-rose mime, and no count is set on the body.
     */
    public static IMMessage createSimpleRoseMessage(String sessionId, String receiver, int receiverType, int msgDirection,
            String roseId) {
        RoseMessageBody messageBody = new RoseMessageBody();
        messageBody.flowerId = roseId;
        return createIMMessage(sessionId, null, receiver, 0, IMMessage.TYPE_SYSTEM, IMMessage.MIME_SYSTEM_RECEIVE_ROSE,
                receiverType, messageBody, msgDirection, IMMessage.STATUS_SUCCESS);
    }

    public static IMMessage createImageMessage(String sessionId, String receiver, int receiverType, int msgDirection,
            String filePath, String userId, String stsUrl) {
        ImageMessageBody messageBody = new ImageMessageBody();
        messageBody.localPath = filePath;
        messageBody.userId = userId;
        messageBody.stsUrl = stsUrl;

        // With inJustDecodeBounds set, decodeFile reads only the image header and fills outWidth
        // and outHeight without allocating pixels; if the file cannot be decoded they are set to
        // -1, and those values go into the body.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        messageBody.imageHeight = options.outHeight;
        messageBody.imageWidth = options.outWidth;

        // Image and voice messages start in sending status, unlike the rose and prompt messages
        // built here.
        return createIMMessage(sessionId, null, receiver, 0, IMMessage.TYPE_USER, IMMessage.MIME_USER_IMAGE,
                receiverType, messageBody, msgDirection, IMMessage.STATUS_SENDING);
    }

    public static IMMessage createVoiceMessage(String sessionId, String receiver, int receiverType, int msgDirection,
            String filePath, int duration, String userId, String stsUrl) {
        VoiceMessageBody messageBody  = new VoiceMessageBody();
        messageBody.localPath = filePath;
        messageBody.userId = userId;
        messageBody.stsUrl = stsUrl;
        messageBody.timeLength = duration;

        return createIMMessage(sessionId, null, receiver, 0, IMMessage.TYPE_USER, IMMessage.MIME_USER_VOICE,
                receiverType, messageBody, msgDirection, IMMessage.STATUS_SENDING);
    }

    /**
     * The caller picks the mime while the type stays TYPE_USER, so one builder serves every prompt
     * kind.
     */
    public static IMMessage createPromptMessage(String sessionId, String receiver, int mime, int receiverType,
            int msgDirection, String prompt) {
        PromptMessageBody messageBody = new PromptMessageBody();
        messageBody.text = prompt;
        return createIMMessage(sessionId, null, receiver, 0, IMMessage.TYPE_USER, mime,
                receiverType, messageBody, msgDirection, IMMessage.STATUS_SUCCESS);
    }

    /**
     * Every builder gets its timestamp here, from ServerTime.getServerTimeMillis rather than the
     * device clock.
     */
    private static IMMessage createIMMessage(String sessionId, String from, String to, long msgId, int type,
            int mime, int receiverType, BaseMessageBody msgBody, int msgDirection, int msgStatus) {
        return IMMessage.createIMMessage(sessionId, from, to, msgId, type, mime, receiverType,
                ServerTime.getServerTimeMillis(), msgBody, msgDirection, msgStatus);
    }

    /**
     * Counts failed address requests across calls. It returns to 0 only through resetRetryCount,
     * so later connect attempts inherit earlier failures.
     */
    private static long retryCount = 0;

    /**
     * Returns at once and does its work in callbacks. A null context stops it before any request,
     * since the retries and the login both need the context.
     */
    public static void connectToServer(final Context context) {
        if (context == null) {
            return;
        }

        SessionApi.getIpAndPort(new HttpResponseListener<GetIpAndPortResult>(GetIpAndPortResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((GetIpAndPortResult) result);
                    }

                    public void handleResult(GetIpAndPortResult result) {
                        // A success response without dataJson is only logged; there is no retry
                        // and no fallback login in that case.
                        if (result == null || result.dataJson == null) {
                            DebugLog.error("ChatHelper", "getServerHostNameAndPort error: result is null");
                        } else {
                            GetIpAndPort data = result.dataJson;
                            loginIM(context, data.ip, data.port);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.error("ChatHelper", "getServerHostNameAndPort error: " + result.getReason());

                        retryCount++;
                        // With the counter starting at 0, failures one to three each schedule
                        // another attempt and the fourth failure falls back. That makes four
                        // address requests before the default host is used.
                        if (retryCount <= 3) {
                            DefaultThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The 50 ms wait runs on a pool thread rather than inside
                                        // the failure callback, and only then is connectToServer
                                        // called again.
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    connectToServer(context);
                                }
                            });
                        } else {
                            // The default address is the configured "im" host (url_config setting) on the
                            // default port.
                            DebugLog.error("ChatHelper", "getServerHostNameAndPort error use default ip and port");
                            loginIM(context, Uri.parse(UrlConfigManager.getInstance().getUrl(UrlConfigManager.IM_KEY)).getHost(),
                                    ServerConfig.PORT);
                        }
                    }
                }), context);
    }

    public static void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Reads stored user info without a null check, so a user must be stored before this runs.
     * Credentials, device id and the chosen address go into one LoginMsg, which is handed to
     * MessageManager.sendLoginMsg.
     */
    private static void loginIM(Context context, String ip, int port) {
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();

        // 登录
        LoginMsg loginMsg = new LoginMsg();
        loginMsg.u = userInfor.u;
        loginMsg.s = userInfor.s;
        loginMsg.did = DeviceUtils2.getDeviceId(context);
        loginMsg.dtype = LoginMsg.DTYPE_ANDROID;
        loginMsg.stsUrl = UserAccountManager.getInstance().getStsUrl();
        loginMsg.userId = userInfor.userId;
        loginMsg.ip = ip;
        loginMsg.port = port;
        MessageManager.getInstance().sendLoginMsg(loginMsg);

        DebugLog.info("ChatHelper", "login IM");
    }

    public static void disconnect() {
        MessageManager.getInstance().sendLogoutMsg();
    }

    /**
     * Caps the badge text: 5 gives "5", 99 gives "99", and 100 or more gives "99+". Zero and
     * negative values come back as plain numbers.
     */
    public static String formatUnreadCount(int unreadCount) {
        String unreadText = "" + unreadCount;
        if (unreadCount > 99) {
            unreadText = "99+";
        }

        return unreadText;
    }

    /**
     * Runs on the queue pool. The latest stored message id is read before the request and passed
     * on to saveSessionList, which advances the stored id only when the server's reply is newer.
     */
    public static void loadSessionList(final Context context) {
        if (context == null) {
            return;
        }

        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final long lastMsgId = ChatManager.getInstance().getLatestMsgId();
                ChatManager.getInstance().getSessionList(lastMsgId,
                        new ImCallbacks.SessionListCallback() {
                            @Override
                            public void onSessionList(GetSessionListMsgRet ret) {
                                                    // Refresh success is broadcast before the list is
                                                    // saved; a separate save-success broadcast follows
                                                    // once saving finishes on another thread.
                                                    if (ret == null || ret.data == null) {
                                                        DebugLog.error("ChatHelper", "getSessionList error: data is null");

                                                        broadcastRefreshFail(context);
                                                    } else {
                                                        broadcastRefreshSuccess(context);

                                                        saveSessionList(context, ret.data, lastMsgId);
                                                    }
                                                   }

                @Override
                public void onError(int errorCode) {
                    DebugLog.error("ChatHelper", "getSessionList error: " + errorCode);

                    broadcastRefreshFail(context);
                }

            });
            }
        });
    }

    /**
     * Voice messages are stored by downloadListener after their file download ends, whether or not
     * it succeeds. Images get a signed URL written into the body, and the body is re-serialized
     * into content before saving so the stored JSON includes that URL.
     */
    public static void saveReceivedMessage(IMMessage imMessage) {
        if (imMessage == null) {
            return;
        }

        if (IMMessage.isFileMessage(imMessage)) {
            BaseFileMessageBody fileMessageBody = (BaseFileMessageBody) imMessage.msgBody;
            if (fileMessageBody instanceof VoiceMessageBody) {
                OssManager.getInstance()
                        .downloadMessageFile(imMessage, fileMessageBody.objectKey, downloadListener);
            } else if (fileMessageBody instanceof ImageMessageBody) {
                fileMessageBody.url = OssManager.getInstance()
                        .getSignedUrl(fileMessageBody.objectKey);
                imMessage.content = JsonUtils.toJsonString(imMessage.msgBody);
                IMMessageDao.saveMessage(imMessage);
            }
        } else {
            IMMessageDao.saveMessage(imMessage);
        }
    }

    /**
     * One shared download callback serves every voice download, because each callback receives the
     * message it belongs to.
     */
    private static OssManager.UploadCallback downloadListener = new OssManager.UploadCallback() {

        @Override
        public void onFailure(IMMessage message, String clientErrorInfo, String serverErrorInfo) {
            DebugLog.error("ChatHelper", "onFailed msgSequenceId:" + message.msgSequenceId + " clientErrorInfo: "
                    + clientErrorInfo + " serverErrorInfo:" + serverErrorInfo);
            // On failure the message is still stored, just without a local file path.
            IMMessageDao.saveMessage(message);
        }

        @Override
        public void onProgress(IMMessage message, int percent, long currentSize, long totalSize) {
            DebugLog.error("ChatHelper", "onProgress msgSequenceId:" + message.msgSequenceId + " currentSize: "
                    + currentSize + " totalSize: " + totalSize + " progress:" + percent);
        }

        @Override
        public void onSuccess(IMMessage message, String objectKey, InputStream inputStream) {
            DebugLog.error("ChatHelper", "onSucceed msgSequenceId:" + message.msgSequenceId + " objectKey: "
                    + objectKey + " message.direction:" + message.direction);

            // Only voice messages are written out. The file name is the MD5 of the object key, so
            // the same key always maps to the same temporary file.
            if (message.msgType == IMMessage.MSG_TYPE_VOICE) {
                File file = SdCardFileUtils
                        .getVoiceTmpFile(BaseApplication.getAppContext(), Md5Utils.md5Hex(objectKey));
                SdCardFileUtils.writeStreamToFile(BaseApplication.getAppContext(), inputStream, file);

                ((BaseFileMessageBody) message.msgBody).localPath = file.getAbsolutePath();
                message.content = JsonUtils.toJsonString(message.msgBody);
                IMMessageDao.saveMessage(message);
            }
        }
    };

    /**
     * Saves on a pool thread after a 10 ms pause, in two passes. The first pass updates sessions
     * and history cursors for each server entry; the second stores messages not yet saved and
     * handles roses and dynamic-at messages.
     */
    private static void saveSessionList(final Context context, final SessionListWrap data, final long lastMsgId) {
        if (context == null || data == null) {
            return;
        }

        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean isInSystemMessageActivity = false;
                ArrayList<IMMessage> saveMessageList = new ArrayList<IMMessage>();

                // 会话列表替换入库有未读消息的会话
                UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
                // The system session id is built from the empty first part and the current user
                // id; messages in that session are treated differently below.
                String sessionId = ChatSession.makeSessionId(EMPTY_TEXT, userInfor.userId);
                if (data.chatList != null && data.chatList.size() > 0) {
                    for (int i = 0; i < data.chatList.size(); i++) {
                        SessionListInfo sessionListInfo = data.chatList.get(i);
                        if (sessionListInfo != null) {
                            // Each entry's last message is parsed; entries that fail to parse, or
                            // that isInsertIMMsgToSql rejects, change nothing.
                            IMMessage imMessage = IMMessage.parseReceivedIMMsg(sessionListInfo.lastMsg);
                            if (imMessage != null && IMMessage.isInsertIMMsgToSql(imMessage)) {
                                // Each kept message gets a fresh local sequence id from
                                // MessageManager.
                                imMessage.msgSequenceId = MessageManager.getInstance().getSequenceId();
                                // Messages whose sender is the current user are marked as sent;
                                // invite-add-tag messages from the current user are dropped before
                                // any session change.
                                if (!TextUtils.isEmpty(userInfor.userId) && userInfor.userId
                                        .equals(imMessage.from)) {
                                    if (imMessage.msgType == IMMessage.MSG_TYPE_INVITE_ADD_TAG) {
                                        continue;
                                    }
                                    imMessage.direction = IMMessage.DIRECTION_SEND;
                                }
                                long id = SessionDao.getSessionRowId(imMessage.sessionId);
                                // The stored unread count is the server count minus one. A new
                                // session reporting 3 unread is stored with 2; an existing one
                                // holding 2 locally with 3 from the server gets 2 + 3 - 1 = 4.
                                if (id <= 0) {
                                    int unreadCount = sessionListInfo.unreadCount - 1;
                                    SessionDao.insertSession(imMessage, unreadCount);
                                } else {
                                    int unreadCount = SessionDao.getUnreadCount(imMessage.sessionId) +
                                            sessionListInfo.unreadCount - 1;
                                    SessionDao.updateSessionMessage(imMessage.sessionId, imMessage,
                                            unreadCount);
                                }

                                SessionDao.setUnlocked(imMessage.sessionId, sessionListInfo.isUnlock);
                                saveMessageList.add(imMessage);
                                // Every session touched here gets an open history cursor, so
                                // loadSystemMessages has an open cursor to page from.
                                ensureOpenHistoryCursor(imMessage.sessionId);
                            }
                        }
                    }
                }

                if (saveMessageList.size() > 0) {
                    for (IMMessage imMessage : saveMessageList) {
                        // 把消息更新到数据库
                        ChatManager.getInstance().saveContactIfNeed(imMessage);

                        // Messages already stored under the same session and msgId are skipped, so
                        // replaying the same list adds no duplicate rows or notifications.
                        long id = IMMessageDao.getIdByMsgId(imMessage.sessionId, imMessage.msgId);
                        if (id <= 0) {
                            saveReceivedMessage(imMessage);

                            // Rose messages raise a notification. A dynamic-at message in the
                            // system session is also copied into the chat session its body names,
                            // and that session is created with 0 unread if it is missing.
                            if (imMessage.msgType == IMMessage.MSG_TYPE_ROSE) {
                                NotificationHelper.showNotification(imMessage);
                            } else if (imMessage.msgType == IMMessage.MSG_TYPE_DYNAMIC_AT &&
                                    imMessage.sessionId.equals(sessionId)) {
                                id = IMMessageDao.getIdByMsgId(((DynamicAtMessageBody) imMessage.msgBody).chatId,
                                        imMessage.msgId);
                                if (id <= 0) {
                                    IMMessage msg = buildDynamicAtMessage(imMessage);
                                    if (msg != null) {
                                        id = SessionDao.getSessionRowId(msg.sessionId);
                                        if (id <= 0) {
                                            id = SessionDao.insertSession(msg, 0);
                                        }
                                        if (id > 0) {
                                            IMMessageDao.saveMessage(msg);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The first collected entry decides the overlay. A message from an ordinary
                    // session becomes the pending overlay message, while one from the system
                    // session sets the flag so that saveHistoryMessages picks the overlay later.
                    if (!saveMessageList.get(0).sessionId.equals(sessionId)) {
                        MessageOverlayManager.getInstance().setPendingMessage(saveMessageList.get(0));
                    } else {
                        isInSystemMessageActivity = true;
                    }
                }

                // Only a strictly larger id is stored, so the saved latest id never moves
                // backward.
                if (data.lastMsgId > lastMsgId) { // 如果没有新消息，则忽略更新
                    ChatManager.getInstance().saveLatestMsgId(data.lastMsgId);
                }

                // Save success is broadcast before the system history fetch, which carries on on
                // another thread.
                broadcastSaveSuccess(context);
                loadSystemMessages(sessionId, isInSystemMessageActivity);
            }
        });
    }

    /**
     * Each of these broadcasts is skipped for a null context.
     */
    private static void broadcastRefreshSuccess(Context context) {
        if (context != null) {
            Intent intent = new Intent(MessageManager.REFRESH_SESSION_LIST_SUCCESS_ACTION);
            context.sendBroadcast(intent);
        }
    }

    private static void broadcastRefreshFail(Context context) {
        if (context != null) {
            Intent intent = new Intent(MessageManager.REFRESH_SESSION_LIST_FAIL_ACTION);
            context.sendBroadcast(intent);
        }
    }

    private static void broadcastSaveSuccess(Context context) {
        if (context != null) {
            Intent intent = new Intent(MessageManager.SAVE_SESSION_LIST_SUCCESS_ACTION);
            context.sendBroadcast(intent);
        }
    }

    // 若最后一个历史游标已结束或不存在，则追加一个未结束的游标
    private static void ensureOpenHistoryCursor(String sessionId) {
        // If the last cursor is null the list is left unchanged; a missing or empty list gets a
        // fresh cursor.
        ArrayList<HistoryCursor> unreadList = SessionDao.getUnreadHistoryMsgIds(sessionId);

        boolean restore = false;
        if (unreadList != null && unreadList.size() > 0) {
            HistoryCursor historyCursor = unreadList.get(unreadList.size() - 1);
            if (historyCursor != null && historyCursor.getEnd() != 0) {
                restore = true;
            }
        } else {
            unreadList = new ArrayList<HistoryCursor>();
            restore = true;
        }

        if (restore) {
            HistoryCursor historyCursor = new HistoryCursor();
            // The new cursor starts at the session's latest stored message id, and end 0 marks it
            // as open; fetchHistoryPage later moves end as it pages.
            historyCursor.setStart(SessionDao.getLatestMsgId(sessionId));
            historyCursor.setEnd(0);

            unreadList.add(historyCursor);

            SessionDao.updateUnreadHistoryMsgIds(sessionId, unreadList);
        }
    }

    /**
     * Looks only at the last cursor, and fetches only while that cursor is still open (end 0);
     * otherwise nothing is requested.
     */
    private static void loadSystemMessages(final String sessionId, final boolean isInSystemMessageActivity) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<HistoryCursor> unreadList = SessionDao.getUnreadHistoryMsgIds(sessionId);

                if (unreadList != null && unreadList.size() > 0) {
                    HistoryCursor historyCursor = unreadList.get(unreadList.size() - 1);
                    if (historyCursor.getEnd() == 0) { // 没有请求过历史记录则遍历
                        ArrayList<IMMessage> historyMessages = new ArrayList<IMMessage>();

                        // 执行遍历
                        fetchHistoryPage(sessionId, historyCursor, historyMessages,
                                new SystemHistoryCallback() {
                                    @Override
                                    public void onResult(List<IMMessage> historyMessages) {
                                        saveHistoryMessages(sessionId, historyMessages, isInSystemMessageActivity);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        DebugLog.error("ChatHelper", "getHistorySystemMsg error: " + errorCode);
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Receives the whole collected list once paging ends, or an error code from whichever page
     * failed.
     */
    private interface SystemHistoryCallback {
        void onResult(List<IMMessage> historyMessages);

        void onError(int errorCode);
    }

    /**
     * Pages recursively. Each response's messages are appended to historyMessages; while the
     * server reports more and fewer than MAX_HISTORY_SIZE are held, the cursor's end is set to the
     * last message's msgId and the next page is requested. With pages of 50, four pages reach 200
     * and paging stops.
     */
    private static void fetchHistoryPage(final String sessionId, final HistoryCursor historyCursor,
            final List<IMMessage> historyMessages, final SystemHistoryCallback callback) {
        if (TextUtils.isEmpty(sessionId) || historyCursor == null || historyMessages == null) {
            return;
        }

        ChatManager.getInstance().getHistoryMessage(historyCursor.getStart(), historyCursor.getEnd(),
                sessionId, new ImCallbacks.HistoryCallback() {
                    @Override
                    public void onHistory(GetHistoryMsgRet ret) {
                        if (ret == null || ret.data == null) {
                            DebugLog.error("ChatHelper", "ergodic getHistorySystemMsg error: ret is null");

                            if (callback != null) {
                                // A missing response body is reported as error code 1. The stored
                                // cursor list is rewritten only on completion, so the open cursor
                                // is found again next time.
                                callback.onError(1);
                            }
                        } else {
                            if (ret.data.msgs != null && ret.data.msgs.size() > 0) {
                                historyMessages.addAll(ret.data.msgs);
                            }

                            // 仍有更多未拉取的历史消息
                            if (ret.data.more && historyMessages.size() < MAX_HISTORY_SIZE) {
                                historyCursor.setEnd(historyMessages.get(historyMessages.size() - 1).msgId); // 更新游标
                                fetchHistoryPage(sessionId, historyCursor, historyMessages, callback);
                            } else {
                                // When paging ends, the last stored cursor is removed and the list
                                // is written back before the result callback runs.
                                ArrayList<HistoryCursor> unreadList = SessionDao.getUnreadHistoryMsgIds(sessionId);
                                if (unreadList != null && unreadList.size() > 0) {
                                    unreadList.remove(unreadList.size() - 1);
                                }
                                SessionDao.updateUnreadHistoryMsgIds(sessionId, unreadList);

                                if (callback != null) {
                                    callback.onResult(historyMessages);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        DebugLog.error("ChatHelper", "ergodic getHistorySystemMsg error: " + errorCode);

                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                });
    }

    /**
     * Walks the list from the last element to the first, so the pending overlay message ends up
     * coming from the lowest index handled. Only dynamic-at messages are stored. Each one is kept
     * in the system session, reusing the stored copy when one exists, and is also copied into its
     * chat session.
     */
    private static void saveHistoryMessages(String sessionId, List<IMMessage> historyMessages,
            boolean isInSystemMessageActivity) {
        if (historyMessages == null || historyMessages.size() == 0) {
            return;
        }

        IMMessage pendingMessage = null;
        for (int i = historyMessages.size() - 1; i >= 0; --i) {
            IMMessage imMessage = IMMessage.parseReceivedIMMsg(historyMessages.get(i));
            if (imMessage != null && IMMessage.isInsertIMMsgToSql(imMessage)) {
                imMessage.msgSequenceId = MessageManager.getInstance().getSequenceId();

                if (imMessage.msgType == IMMessage.MSG_TYPE_DYNAMIC_AT) {
                    long id = IMMessageDao.getIdByMsgId(imMessage.sessionId, imMessage.msgId);
                    if (id <= 0) {
                        IMMessageDao.saveMessage(imMessage);
                    } else {
                        // An already stored message is replaced by its stored copy, found through
                        // its sequence id; if that lookup returns null, the message is skipped.
                        imMessage = IMMessageDao.queryBySequenceId(IMMessageDao.getMsgSequenceId(
                                imMessage.sessionId, imMessage.msgId));
                    }

                    if (imMessage == null) {
                        continue;
                    }

                    DynamicAtMessageBody messageBody = (DynamicAtMessageBody) imMessage.msgBody;
                    id = IMMessageDao.getIdByMsgId(messageBody.chatId, imMessage.msgId);
                    if (id <= 0) {
                        IMMessage msg = buildDynamicAtMessage(imMessage);
                        if (msg != null) {
                            id = SessionDao.getSessionRowId(msg.sessionId);
                            if (id <= 0) {
                                id = SessionDao.insertSession(msg, 0);
                            }
                            if (id > 0) {
                                IMMessageDao.saveMessage(msg);
                            }
                            pendingMessage = msg;
                        }
                    } else {
                        // If the chat session already holds the copy, that stored row becomes the
                        // pending message.
                        pendingMessage = IMMessageDao.queryBySequenceId(IMMessageDao.getMsgSequenceId(messageBody.chatId, imMessage.msgId));
                    }
                }
            }
        }

        // The system session's unread count is cleared even when no dynamic-at message was found.
        SessionDao.resetUnreadCount(sessionId);

        // The overlay is set here only when the session list's first message belonged to the
        // system session.
        if (isInSystemMessageActivity && pendingMessage != null) {
            MessageOverlayManager.getInstance().setPendingMessage(pendingMessage);
        }
    }

    /**
     * Copies a dynamic-at message into the session named by body.chatId. The copy keeps the body's
     * sender and the original msgId, time, mime and status, and gets a fresh sequence id; any
     * other message type yields null.
     */
    private static IMMessage buildDynamicAtMessage(IMMessage imMessage) {
        if (imMessage == null || imMessage.msgType != IMMessage.MSG_TYPE_DYNAMIC_AT) {
            return null;
        }

        DynamicAtMessageBody messageBody = (DynamicAtMessageBody) imMessage.msgBody;
        IMMessage msg = IMMessage.createIMMessage(messageBody.chatId, messageBody.from, null,
                imMessage.msgId, imMessage.type, imMessage.mime, imMessage.receiverType, imMessage.time,
                messageBody, imMessage.direction, imMessage.status);
        msg.msgSequenceId = MessageManager.getInstance().getSequenceId();
        msg.cmd = 5;

        return msg;
    }
}
