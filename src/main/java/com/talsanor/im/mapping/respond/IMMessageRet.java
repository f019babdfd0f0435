/*
 * Adds a long message id, a session id and two int status fields on top of the base code, and
 * parcels them in a fixed order after it.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 发送消息后返回的
 */
public class IMMessageRet extends BaseMsgRet {

    public long msgId;//  消息ID
    @JSONField(name = "chatId")
    public String sessionId; // 会话ID
    /**
     * Both status fields are plain ints, so values other than 0 and 1 pass through parceling
     * without any check.
     */
    public int data;//      0: 未读取 1:已读取
    public int online;//      0: offline 1:online

    public IMMessageRet() {
    }

    protected IMMessageRet(Parcel in) {
        // Read in exactly the order writeToParcel writes them: msgId, sessionId, data, online.
        super(in);
        msgId = in.readLong();
        sessionId = in.readString();
        data = in.readInt();
        online = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.msgId);
        dest.writeString(this.sessionId);
        dest.writeInt(this.data);
        dest.writeInt(this.online);
    }

    public static final Creator<IMMessageRet> CREATOR = new Creator<IMMessageRet>() {
        @Override
        public IMMessageRet createFromParcel(Parcel source) {
            return new IMMessageRet(source);
        }

        @Override
        public IMMessageRet[] newArray(int size) {
            return new IMMessageRet[size];
        }
    };
}
