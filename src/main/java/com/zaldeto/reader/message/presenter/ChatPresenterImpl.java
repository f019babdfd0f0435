/*
 * Connects a chat view to a ChatModel. View actions come in as method calls and are forwarded to
 * the model, and the model's callbacks are turned into view updates. open sets the conversation
 * and user ids that nearly every later call and callback reads, then starts permission, message,
 * rose, time and contact loads, choosing group or private work by isGroupChat. Async results are
 * matched against the current ids and dropped when they belong to another session or user. Sends
 * also report statistics, with a one-time first-send event tracked by firstSendFlag.
 */
package com.zaldeto.reader.message.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.chat2.ChatModel;
import com.zaldeto.reader.message.chat2.ChatModelImpl;
import com.zaldeto.reader.message.chat.callback.AssetsCallback;
import com.zaldeto.reader.message.chat.callback.ConversationsCallback;
import com.zaldeto.reader.message.chat.callback.MembersCallback;
import com.zaldeto.reader.message.chat.callback.MessagesCallback;
import com.zaldeto.reader.message.chat.callback.PermissionCallback;
import com.zaldeto.reader.message.chat.callback.ResultCallback;
import com.zaldeto.reader.message.chat.callback.RosePriceCallback;
import com.zaldeto.reader.message.chat.callback.SendCallback;
import com.zaldeto.reader.message.chat.callback.TipCallback;
import com.zaldeto.reader.message.mvp.view.ChatView;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.talsanor.im.callback.ImCallbacks;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.respond.IMMessageRet;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.SessionInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 聊天消息相关业务
 */
public class ChatPresenterImpl implements ChatPresenter {
    private ChatView view;
    /**
     * Built in the constructor from its context, userId and isGroupChat.
     */
    private ChatModel model;
    /**
     * Set by open. Callbacks compare incoming session ids to it, and calling equals on it before
     * open has run would throw a NullPointerException.
     */
    private String conversationId;
    /**
     * Set only by open, not by the constructor. Rose price and unreceived-rose results are matched
     * against it.
     */
    private String userId;
    private Context context;
    /**
     * Selects the group path: locked-session handling, rose prices and balance, and the group form
     * of the first-send event.
     */
    private boolean isGroupChat = false;
    /**
     * Number of outgoing messages counted at open. Zero or less means the first-send event is
     * still due, and sendMessage sets it to 1 when it handles that event.
     */
    private long firstSendFlag = 0;

    /**
     * The userId given here goes only to the model, so the userId field stays null until open.
     */
    public ChatPresenterImpl(ChatView view, Context context, String userId, boolean isGroupChat) {
        this.view = view;
        this.model = new ChatModelImpl(context,userId,isGroupChat);
        this.context=context;
        this.isGroupChat=isGroupChat;
    }

    @Override
    public void open(String conversationId, String userId) {
        // Both ids are stored before any load starts, because each load and each callback below
        // reads them.
        this.conversationId = conversationId;
        this.userId = userId;
        boolean isPeekOver=true;
        // A group session that SessionDao does not report as unlocked is opened without history.
        // For example, a locked group gives isPeekOver false, so loadLatestMessages is skipped
        // here and left to the permission callback.
        if(isGroupChat && !SessionDao.isUnlocked(conversationId)){
            isPeekOver=false;
        }
        checkPermission(isPeekOver);
        if(isPeekOver) {
            loadLatestMessages();
        }
        // Group chats load rose prices and the balance; private chats load unreceived roses keyed
        // by userId.
        if(isGroupChat){
            loadRosePrices();
            loadAssets();
        }else{
            loadUnreceivedRoses();
        }
        syncServerTime();
        updateContactInfoIfNeeded();
        // Any earlier outgoing message (a count above zero) makes sendMessage skip the first-send
        // event.
        firstSendFlag= IMMessageDao.countOutgoingMessages(this.conversationId);

    }

    /**
     * 加载玫瑰价格
     */
    @Override
    public void loadRosePrices() {

        model.loadRosePrices(userId,new RosePriceCallback() {
            @Override
            public void onLoaded(String fromId, List<RosePrice> rosePriceList, int amount) {
                // Drops a result for a user other than the current one, for example when open
                // switched users before the reply arrived.
                if(userId.equals(fromId)){
                    view.onRosePricesLoaded(rosePriceList);
                    view.onRoseCountLoaded(amount);
                }
            }

            @Override
            public void onFailed(String fromId, String retJson) {
                // On failure the view gets a null list and a count of 0, and retJson is not shown.
                if(userId.equals(fromId)){
                    view.onRosePricesLoaded(null);
                    view.onRoseCountLoaded(0);
                }
            }
        });

    }

    /**
     * 发送消息
     */
    @Override
    public void sendMessage(final IMMessage msg) {
        // The first-send block runs at most once per presenter, because firstSendFlag is set to 1
        // inside it. In group chat the event is reported every time this block runs.
        if(isGroupChat){
            if(firstSendFlag<=0){
                firstSendFlag=1;
                HashMap<String, String>values=new HashMap<>();
                values.put("","");
                values.put("type", String.valueOf(msg.mime));

                StatReporter.reportEventMapFlagged(BaseApplication.getAppContext(),"",values,true);
            }
        }else{
            if(firstSendFlag<=0){
                firstSendFlag=1;
                // In private chat the event name depends on whether this conversation has any
                // incoming message and, if it does, on msg.to parsed as a number and compared with
                // 1000.
                long inMsgNum= IMMessageDao.countIncomingMessages(conversationId);
                String event=null;
                if(inMsgNum<=0){
                    event="";
                }else if(Long.valueOf(msg.to)>1000L) {
                    event="";
                }
                // The flagged event is sent only when a non-empty event name was chosen.
                if(TextUtils.isEmpty(event)==false){
                    HashMap<String, String>values=new HashMap<>();
                    values.put("",event);
                    values.put("type", String.valueOf(msg.mime));

                    StatReporter.reportEventMapFlagged(BaseApplication.getAppContext(),"",values,true);
                }


            }
        }

        // Each callback sets msg.status on the passed object itself, then asks the view to refresh
        // its list.
        model.sendMessage(msg, new ImCallbacks.ProgressCallback() {

            @Override
            public void onFailure(int msgSequenceId, int errorCode) {
                msg.status = IMMessage.STATUS_FAIL;
                view.onMessageListChanged();
            }

            @Override
            public void onUpdate(int msgSequenceId, int progress, int totalSize) {
                msg.status = IMMessage.STATUS_SENDING;
                view.onMessageListChanged();
            }

            @Override
            public void onResult(int msgSequenceId, IMMessageRet ret) {
                msg.status = IMMessage.STATUS_SUCCESS;
                // A null result still counts as success, with msgId set to 0.
                msg.msgId = ret == null ? 0 : ret.msgId;
                view.onMessageListChanged();
                // This per-success statistic is sent only after the server result arrives.
                HashMap<String,String>values=new HashMap<>();
                values.put("","");
                values.put("type", String.valueOf(msg.mime));


                StatReporter.reportEventMap(BaseApplication.getAppContext(), "",values);
            }
        });

        // This statistic is sent on every call, before the outcome is known, so each resend counts
        // again.
        HashMap<String,String>values=new HashMap<>();
        values.put("","");
        values.put("type", String.valueOf(msg.mime));

        StatReporter.reportEventMap(BaseApplication.getAppContext(), "",values);
    }

    /**
     * Resending goes through the full send path and repeats the per-call statistic. The first-send
     * event is not repeated once firstSendFlag is above zero.
     */
    @Override
    public void resendMessage(IMMessage msg) {
        sendMessage(msg);
    }

    /**
     * 赠送玫瑰
     */
    @Override
    public void sendRose(final RosePrice rosePrice, final int balance) {
        // Uses the current conversationId and userId. A callback may still report another session,
        // so each view update checks the id again.
        model.sendRose(conversationId,userId, rosePrice, balance, new SendCallback() {
            @Override
            public void onSent(String sessionId, IMMessage newMsg) {
                // Messages of type 10000 are deleted through the model for the reported session
                // even when it is no longer the open one; the view is updated only if it is.
                deleteMessagesOfType(sessionId, 10000);
                if (conversationId.equals(sessionId)) {
                    view.onSendEnabledChanged(true);
                    view.onMessageTypeRemoved(10000);
                    view.onMessageReceived(newMsg);
                    view.onSendingChanged(true);
                }
                // 重新加载玫瑰价格和资产
                loadAssets();
                loadRosePrices();
            }

            // The parameters are named here as they are used: the second is passed on as the
            // sender id, and the fourth is shown as a toast.
            @Override
            public void onSendFailed(String sessionId, String fromId, int errCode, String retJson) {

                // 黑名单
                if (errCode == 6006) {
                    // A local rose message carrying this price's num is built, so the attempted
                    // rose is stored and shown in the chat.
                    IMMessage msg = ChatHelper.createRoseMessage(sessionId, fromId, 0, 0, "",rosePrice.num);

                    // 本地消息插入
                    IMMessageDao.saveMessage(msg);
                    if (conversationId.equals(sessionId)) {
                        view.onMessageReceived(msg);
                    }

                    // A prompt with the send_msg_blacklist text follows the rose. It is saved
                    // through saveMessage, which goes to the model, while the rose above was
                    // written with IMMessageDao directly.
                    msg = ChatHelper.createPromptMessage(sessionId, fromId, 100005, 0, 0, context.getString(R.string.send_msg_blacklist));
                    saveMessage(msg);
                    if (conversationId.equals(sessionId)) {
                        view.onMessageReceived(msg);
                    }
                } else if(errCode != 20001) {
                    loadRosePrices();
                }
                // Every failure, including the blacklist case, ends with a toast of the fourth
                // argument.
                view.onToast(retJson);
            }
        });

    }

    /**
     * Forwards the model's result to the caller's callback. A null callback is allowed, and the
     * result is then dropped.
     */
    @Override
    public void receiveRose(final String flowerId, final ResultCallback callback) {
        model.receiveRose(flowerId, new ResultCallback() {
            @Override
            public void onSuccess(String resultBody) {
                if (callback != null) {
                    callback.onSuccess(resultBody);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * 加载历史消息
     */
    @Override
    public void loadHistory(long fromMsgId, long beforeTime) {
        // Requests a page of ChatModelImpl.pageSize messages using the given message id and time;
        // results for another session are dropped.
        model.loadMessagesPage(conversationId, ChatModelImpl.pageSize, fromMsgId, beforeTime, new MessagesCallback() {
            @Override
            public void onLoaded(String sessionId, List<IMMessage> messages, boolean success) {
                if (conversationId.equals(sessionId)) {
                    // false marks these messages as paged history rather than the latest batch
                    // loaded on open, and the callback's boolean is passed on as the third
                    // argument.
                    view.onHistoryLoaded(messages, false, success);
                }
            }

            @Override
            public void onLoadedWithError(String sessionId, List<IMMessage> messages, String errorMessage) {
                if (conversationId.equals(sessionId)) {
                    // On error the messages obtained are still shown, with true as the third
                    // argument, followed by a toast.
                    view.onHistoryLoaded(messages, false, true);
                    view.onToast(errorMessage);
                }
            }
        });
    }

    /**
     * 加载更新的消息
     */
    @Override
    public void loadNewerMessages() {
        model.loadNewerMessages(conversationId, new MessagesCallback() {
            @Override
            public void onLoaded(String sessionId, List<IMMessage> messages, boolean updateToDb) {
                if (conversationId.equals(sessionId)) {
                    // Each newer message is handed to the view one at a time, as if just received.
                    // A null or empty list does nothing, and the boolean is not used.
                    if (messages != null && messages.size() > 0) {
                        for (IMMessage imMessage: messages) {
                            view.onMessageReceived(imMessage);
                        }
                    }
                }
            }

            @Override
            public void onLoadedWithError(String sessionId, List<IMMessage> messages, String errorMessage) {
                if (conversationId.equals(sessionId)) {
                    if (messages != null && messages.size() > 0) {
                        for (IMMessage imMessage: messages) {
                            view.onMessageReceived(imMessage);
                        }
                    }
                    // Any messages that did arrive are shown before the error toast.
                    view.onToast(errorMessage);
                }
            }
        });
    }

    @Override
    public void markDynamicAtRead() {
        model.markDynamicAtRead();
    }

    @Override
    public void saveMessage(IMMessage msg) {
        model.saveMessage(msg);
    }

    @Override
    public void openUserSpace(String qid) {
        model.openUserSpace(qid);
    }

    @Override
    public void openNewChat() {
        model.openNewChat();
    }

    /**
     * Reports the current userId, so open must have run first.
     */
    @Override
    public void openUserReport() {
        model.openUserReport(userId);
    }

    /**
     * Hint and error texts are both shown the same way, as a toast.
     */
    @Override
    public void addToBlacklist() {
        model.addToBlacklist(conversationId, userId, new TipCallback() {
            @Override
            public void onHint(String content) {
                view.onToast(content);
            }

            @Override
            public void onError(String message) {
                view.onToast(message);
            }
        });
    }

    @Override
    public void deleteMessagesOfType(String sessionId, int msgType) {
        model.deleteMessagesOfType(sessionId, msgType);
    }

    @Override
    public void deleteMessage(int msgSequenceId) {
        model.deleteMessage(msgSequenceId);
    }

    @Override
    public void destroy() {
        model.destroy();
    }

    /**
     * Unlike the other loads here, the session list is not filtered by the current conversation.
     */
    @Override
    public void loadConversations() {
        model.loadConversations(new ConversationsCallback() {
            @Override
            public void onLoaded(List<ChatSession> chatSessions) {
                view.onSessionListLoaded(chatSessions);
            }
        });
    }

    /**
     * Applies the send permission for the current session. When history was held back at open, it
     * also loads the latest messages: on a plain result only if shouldReloadHistory is set, and on
     * a result with a tip always. The enabled flag does not gate that load.
     */
    private void checkPermission(final boolean isPeekOver){
          model.checkPermission(conversationId,userId,isPeekOver, new PermissionCallback() {
              @Override
              public void onChecked(String sessionId, boolean enabled, boolean shouldReloadHistory) {
                  if (conversationId.equals(sessionId)) {
                      view.onSendEnabledChanged(enabled);
                      if (!isPeekOver && shouldReloadHistory) {
                          loadLatestMessages();
                      }
                  }
              }

              @Override
              public void onCheckedWithMessage(String sessionId, boolean enabled, String content) {
                  if (conversationId.equals(sessionId)) {
                      view.onSendEnabledChanged(enabled);
                      if (!isPeekOver) {
                          loadLatestMessages();
                      }
                  }
              }
          });
    }


    /**
     * Shows the balance from assetsInfo.acc. A null info and the no-assets callback both show 0.
     */
    private void loadAssets() {
        model.loadAssets(new AssetsCallback() {
            @Override
            public void onAssetsLoaded(AssetsInfo assetsInfo) {
                if (assetsInfo != null) {
                    view.onBalanceLoaded(assetsInfo.acc);
                } else {
                    view.onBalanceLoaded(0);
                }
            }

            @Override
            public void onNoAssets() {
                view.onBalanceLoaded(0);
            }
        });
    }

    /**
     * true as the second view argument marks this as the latest batch, unlike the false from
     * loadHistory. An error still shows the messages returned, with true as the third argument,
     * then a toast.
     */
    private void loadLatestMessages() {
        model.loadLatestMessages(conversationId, new MessagesCallback() {
            @Override
            public void onLoaded(String sessionId, List<IMMessage> messages, boolean updateToDb) {
                if (conversationId.equals(sessionId)) {
                    view.onHistoryLoaded(messages, true, updateToDb);
                }
            }

            @Override
            public void onLoadedWithError(String sessionId, List<IMMessage> messages, String errorMessage) {
                if (conversationId.equals(sessionId)) {
                    view.onHistoryLoaded(messages, true, true);
                    view.onToast(errorMessage);
                }
            }
        });
    }

    /**
     * Keyed by userId, not conversationId: a result for another user is dropped, and a failure
     * clears the list with null and shows retJson as a toast.
     */
    private void loadUnreceivedRoses() {
        model.loadUnreceivedRoses(userId, new MembersCallback() {
            @Override
            public void onLoaded(String fromId, List<SessionInfo> unreceivedRoses) {
                if(userId.equals(fromId)){
                    view.onRoseRequestsLoaded(unreceivedRoses);
                }
            }

            @Override
            public void onFailed(String fromId, String retJson) {
                if(userId.equals(fromId)){
                    view.onRoseRequestsLoaded(null);
                    view.onToast(retJson);
                }
            }
        });
    }

    /**
     * No callback is passed, so the presenter gets no result back.
     */
    private void syncServerTime() {
        model.syncServerTime();
    }

    /**
     * Passes the current ids, and no result comes back to the presenter.
     */
    private void updateContactInfoIfNeeded() {
        model.updateContactInfoIfNeeded(conversationId, userId);
    }

}
