/*
 * Pairs a SuperMsg with a long time value; both are set once by the constructor and only read
 * afterwards.
 */
package com.talsanor.im.model;

import com.talsanor.im.mapping.SuperMsg;

/**
 * 描述：聊天消息时间记录
 */
public class TimedMessage {
    private SuperMsg message;
    private long time;

    public TimedMessage(SuperMsg message, long time) {
        this.message = message;
        this.time = time;
    }

    public SuperMsg getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
