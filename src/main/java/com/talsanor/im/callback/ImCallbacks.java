/*
 * Declares the callback interfaces that IM requests report to. Each query callback (session list,
 * single session, history, mark-read, contact info) extends ErrorCallback, so an implementer
 * supplies one success method that takes the matching response object, plus onError(int code).
 * ProgressCallback and MessageCallback stand apart. A send is tracked per msgSequenceId through
 * update, failure and result methods, and incoming messages arrive one IMMessage at a time through
 * onMessage.
 */
package com.talsanor.im.callback;

import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.respond.GetContactInfoMsgRet;
import com.talsanor.im.mapping.respond.GetHistoryMsgRet;
import com.talsanor.im.mapping.respond.GetSessionListMsgRet;
import com.talsanor.im.mapping.respond.GetSessionMsgRet;
import com.talsanor.im.mapping.respond.IMMessageRet;
import com.talsanor.im.mapping.respond.SetMsgReadMsgRet;

/**
 * 聊天模块消息回调接口
 */
public interface ImCallbacks {

    /**
     * 通用错误回调
     */
    interface ErrorCallback {
        void onError(int code);
    }

    /**
     * 获取会话列表
     */
    interface SessionListCallback extends ErrorCallback {
        void onSessionList(GetSessionListMsgRet ret);
    }

    /**
     * Single-session counterpart of SessionListCallback; failures arrive through the inherited
     * onError.
     */
    interface GetSessionCallback extends ErrorCallback {
        void onSession(GetSessionMsgRet ret);
    }

    /**
     * 拉取历史聊天记录
     */
    interface HistoryCallback extends ErrorCallback {
        void onHistory(GetHistoryMsgRet ret);
    }

    /**
     * 消息发送 + 进度/结果
     */
    interface ProgressCallback {

        /**
         * This interface does not extend ErrorCallback, so a failed send is reported only through
         * onFailure.
         */
        void onUpdate(int msgSequenceId, int progress, int totalSize);

        void onFailure(int msgSequenceId, int errorCode);

        void onResult(int msgSequenceId, IMMessageRet ret);
    }

    /**
     * 消息接收，文本/图片/语音/通用回调
     */
    interface MessageCallback {
        void onMessage(IMMessage msg);
    }


    /**
     * 设置消息已读
     */
    interface SetMsgReadCallback extends ErrorCallback {
        void onSetMsgRead(SetMsgReadMsgRet ret);
    }

    /**
     * 获取联系人信息
     */
    interface ContactInfoCallback extends ErrorCallback {
        void onContactInfo(GetContactInfoMsgRet ret);
    }
}
