/*
 * Thin pass-through from ChatManager to MessageManager: each method fetches
 * MessageManager.getInstance() at call time and forwards its arguments and callback unchanged. It
 * holds no state, so results and errors reach the caller's callback directly from MessageManager.
 */
package com.talsanor.im.manager;

import com.talsanor.im.callback.ImCallbacks.ContactInfoCallback;
import com.talsanor.im.callback.ImCallbacks.GetSessionCallback;
import com.talsanor.im.callback.ImCallbacks.HistoryCallback;
import com.talsanor.im.callback.ImCallbacks.ProgressCallback;
import com.talsanor.im.callback.ImCallbacks.SessionListCallback;
import com.talsanor.im.callback.ImCallbacks.SetMsgReadCallback;
import com.talsanor.im.mapping.IMMessage;

/**
 * ChatManager 内部调用的消息代理
 *
 * 消息相关操作(发送、拉取历史等)的内部调用层，供 {@link ChatManager} 调用时使用。
 *
 * 本类是 {@link MessageManager} 的简单代理，每个方法仅将调用转发给MessageManager的对应方法。
 */
public class ChatDelegate {

    private static final String TAG = "ChatController";

    /**
     * The message is forwarded as given; ChatManager.sendMessage sets its direction and status
     * before calling this.
     */
    public void sendMessage(IMMessage message, ProgressCallback callback) {
        MessageManager.getInstance().sendIMMessage(message, callback);
    }

    /**
     * last is passed through untouched; its meaning as the load-more marker is settled by
     * MessageManager.getSessionList.
     */
    public void getSessionList(long last, SessionListCallback callback) {
        MessageManager.getInstance().getSessionList(last, callback);
    }

    /**
     * Arguments are forwarded in the same order: start message id, end message id, session id.
     */
    public void getHistoryMessage(long startMsgId, long endMsgId, String sessionId, HistoryCallback callback) {
        MessageManager.getInstance().getHistoryMessage(startMsgId, endMsgId,
                sessionId, callback);
    }

    public void getSession(String sessionId, GetSessionCallback callback) {
        MessageManager.getInstance().getSession(sessionId, callback);
    }

    public void getContactInfo(String contact, ContactInfoCallback callback) {
        MessageManager.getInstance().getContactInfo(contact, callback);
    }

    /**
     * Only the latest read message id is passed; no session id is sent with it.
     */
    public void setMsgRead(long latestMsgId, SetMsgReadCallback callback) {
        MessageManager.getInstance().setMsgRead(latestMsgId, callback);
    }

}
