/*
 * Holds a list of session-list rows and a long id, parceled as a typed list of SessionListInfo
 * followed by the long.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SessionListWrap implements Parcelable {

    public List<SessionListInfo> chatList;
    public long lastMsgId; // 新会话列表的起始id

    public SessionListWrap() {
    }

    protected SessionListWrap(Parcel in) {
        // Each row is rebuilt through SessionListInfo.CREATOR. The list must be read before
        // lastMsgId because it was written first.
        chatList = in.createTypedArrayList(SessionListInfo.CREATOR);
        lastMsgId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list differently from an empty one, so each reads back as
        // it was written.
        dest.writeTypedList(this.chatList);
        dest.writeLong(this.lastMsgId);
    }

    public static final Parcelable.Creator<SessionListWrap> CREATOR = new Parcelable.Creator<SessionListWrap>() {
        @Override
        public SessionListWrap createFromParcel(Parcel source) {
            return new SessionListWrap(source);
        }

        @Override
        public SessionListWrap[] newArray(int size) {
            return new SessionListWrap[size];
        }
    };
}
