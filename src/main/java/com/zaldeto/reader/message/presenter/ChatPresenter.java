package com.zaldeto.reader.message.presenter;

import com.zaldeto.reader.message.chat.callback.ResultCallback;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.talsanor.im.mapping.IMMessage;

public interface ChatPresenter {

	void sendMessage(IMMessage msg);

	void open(String sessionId, String targetFromId);

	void setUnreadCount(String sessionId, int unreadCount);

	void loadSessionStatus(String sessionId, ResultCallback callback);

	/**
	 * 加载历史消息
	 */
	void loadHistory(long minMsgId, long sessionTs);

	/**
	 * 加载更新的消息
	 */
	void loadNewerMessages();

	void release();

	void saveMessage(IMMessage msg);

	void clearConversation(String sessionId);

	void stopListening();

	void sendRose(RosePrice rosePrice, int balance);

	void deleteConversation();

	void loadRosePrices();

	void loadUserStatus();

	void loadConversations();

	void setPageSize(int pageSize);

    void resendMessage(IMMessage msg);

    void clearMessages();
}
