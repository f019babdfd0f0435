package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chat part of a GetSessionMsgRet (SessionWrap.chatInfo). The app reads only the members of
 * the wrap, so this carries no fields of its own.
 */
public class SessionInfo implements Parcelable {

    public SessionInfo() {
    }

    protected SessionInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel source) {
            return new SessionInfo(source);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
}
