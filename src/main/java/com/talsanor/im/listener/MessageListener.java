/*
 * Receives incoming messages one at a time, and connection-closed events.
 */
package com.talsanor.im.listener;

import com.talsanor.im.mapping.IMMessage;

public interface MessageListener {

    /**
     * 消息回调
     */
    void onMessage(IMMessage imMessage);

    /**
     * 连接中断的事件
     */
    void onClosed();
}
