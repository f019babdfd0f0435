package com.zaldeto.reader.message.mvp.view;

import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.SessionInfo;
import com.zaldeto.reader.message.mapping.rose.RosePrice;

import java.util.List;

/**
 * The chat screen as ChatPresenterImpl drives it (ChatActivity).
 */
public interface ChatView {

    void onMessageListChanged();

    /** true once roses were sent and the chat is open for messages */
    void onSendingChanged(boolean isSending);

    void onRosePricesLoaded(List<RosePrice> rosePriceList);

    /** coins the user holds */
    void onBalanceLoaded(int balance);

    /** roses the user holds */
    void onRoseCountLoaded(int count);

    void onToast(String text);

    void onHistoryLoaded(List<IMMessage> messages, boolean isLast, boolean end);

    void onMessageReceived(IMMessage msg);

    void onSessionListLoaded(List<ChatSession> sessionList);

    void onSessionRemoved(String sessionId);

    void onSendEnabledChanged(boolean enabled);

    void onRoseRequestsLoaded(List<SessionInfo> unreadRoseSessions);

    void onMessageTypeRemoved(int msgType);
}
