/*
 * Holds one session-list row: session id, unread count, unlock flag, peer id and last message.
 * fastjson maps the JSON keys chatId and cnt onto sessionId and unreadCount. Reading and writing
 * the Parcel follow the same five-field order.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.talsanor.im.mapping.IMMessage;

public class SessionListInfo implements Parcelable {

    @JSONField(name = "chatId")
    public String sessionId;
    @JSONField(name = "cnt")
    public int unreadCount;          //未读消息数
    /**
     * Parceled as a single byte, 1 for true and 0 for false.
     */
    public boolean isUnlock;
    public String peer; // @双人聊天专用,对方id
    public IMMessage lastMsg;  //最后一条消息

    public SessionListInfo() {
    }

    protected SessionListInfo(Parcel in) {
        sessionId = in.readString();
        unreadCount = in.readInt();
        isUnlock = in.readByte() != 0;
        peer = in.readString();
        // lastMsg may be null, and readParcelable returns null when writeParcelable was given
        // null.
        lastMsg = in.readParcelable(IMMessage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeInt(this.unreadCount);
        dest.writeByte(this.isUnlock ? (byte) 1 : (byte) 0);
        dest.writeString(this.peer);
        dest.writeParcelable(this.lastMsg, flags);
    }

    public static final Parcelable.Creator<SessionListInfo> CREATOR = new Parcelable.Creator<SessionListInfo>() {
        @Override
        public SessionListInfo createFromParcel(Parcel source) {
            return new SessionListInfo(source);
        }

        @Override
        public SessionListInfo[] newArray(int size) {
            return new SessionListInfo[size];
        }
    };
}
