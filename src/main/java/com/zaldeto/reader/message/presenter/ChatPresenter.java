/*
 * Declares the operations a chat screen asks of its presenter: opening a conversation, sending and
 * resending messages, roses, history paging, blacklisting and navigation.
 */
package com.zaldeto.reader.message.presenter;

import com.zaldeto.reader.message.chat.callback.ResultCallback;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.talsanor.im.mapping.IMMessage;

public interface ChatPresenter {

	void sendMessage(IMMessage msg);

	/**
	 * In ChatPresenterImpl this stores the ids that later calls and callbacks depend on, so it has
	 * to come first.
	 */
	void open(String sessionId, String targetFromId);

	void deleteMessagesOfType(String sessionId, int msgType);

	void receiveRose(String flowerId, ResultCallback callback);

	/**
	 * 加载历史消息
	 */
	void loadHistory(long fromMsgId, long beforeTime);

	/**
	 * 加载更新的消息
	 */
	void loadNewerMessages();

	void markDynamicAtRead();

	void saveMessage(IMMessage msg);

	void openUserSpace(String qid);

	void openNewChat();

	void sendRose(RosePrice rosePrice, int balance);

	void openUserReport();

	void loadRosePrices();

	void addToBlacklist();

	void loadConversations();

	void deleteMessage(int msgSequenceId);

    void resendMessage(IMMessage msg);

    void destroy();
}
