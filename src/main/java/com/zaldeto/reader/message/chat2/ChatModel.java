/*
 * Declares the data side of the chat screen, which ChatPresenterImpl delegates to. Operations that
 * take a callback report back through it, and several callbacks carry the session or sender id
 * they belong to, so the caller can drop results for a chat it has since left. Operations without
 * a callback, such as syncServerTime or deleteMessage, give the caller no result.
 */
package com.zaldeto.reader.message.chat2;

import com.zaldeto.reader.message.chat.callback.AssetsCallback;
import com.zaldeto.reader.message.chat.callback.ConversationsCallback;
import com.zaldeto.reader.message.chat.callback.MembersCallback;
import com.zaldeto.reader.message.chat.callback.MessagesCallback;
import com.zaldeto.reader.message.chat.callback.PermissionCallback;
import com.zaldeto.reader.message.chat.callback.ResultCallback;
import com.zaldeto.reader.message.chat.callback.RosePriceCallback;
import com.zaldeto.reader.message.chat.callback.SendCallback;
import com.zaldeto.reader.message.chat.callback.TipCallback;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.talsanor.im.callback.ImCallbacks;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.model.HistoryCursor;

import java.util.ArrayList;

public interface ChatModel {
    void loadAssets(AssetsCallback callback);

    /**
     * ChatPresenterImpl passes false for isUnlock only for a group session that SessionDao does
     * not report as unlocked.
     */
    void checkPermission(String sessionId, String fromId, boolean isUnlock, PermissionCallback callback);

    void loadLatestMessages(String sessionId, MessagesCallback callback);

    void loadRosePrices(String fromId, RosePriceCallback callback);

    void syncServerTime();

    void updateContactInfoIfNeeded(String sessionId, String fromId);

    /**
     * ChatPresenterImpl passes ChatModelImpl.pageSize, along with the caller's message id and time
     * unchanged.
     */
    void loadMessagesPage(String sessionId, int pageSize, long fromMsgId, long beforeTime, MessagesCallback callback);

    void loadNewerMessages(String sessionId, MessagesCallback callback);

    void loadMessagesBefore(String sessionId, HistoryCursor cursor, ArrayList<IMMessage> messages, MessagesCallback callback);

    /**
     * The balance comes straight from the caller, and ChatPresenterImpl decides what to do on
     * failure from the error code.
     */
    void sendRose(String sessionId, String fromId, RosePrice rosePrice
            , int balance, SendCallback callback);

    void sendMessage(IMMessage message, ImCallbacks.ProgressCallback callback);

    void saveMessage(IMMessage message);

    void markDynamicAtRead();

    void openUserReport(String qid);

    void openUserSpace(String qid);

    void receiveRose(String flowerId, ResultCallback callback);

    void loadConversations(ConversationsCallback callback);

    void loadUnreceivedRoses(String fromId, MembersCallback callback);

    void addToBlacklist(String sessionId, String fromId, TipCallback callback);

    void openNewChat();

    void deleteMessagesOfType(String sessionId, int msgType);

    void deleteMessage(int msgSequenceId);

    void destroy();
}
