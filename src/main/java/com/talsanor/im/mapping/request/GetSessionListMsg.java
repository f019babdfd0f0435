/*
 * Chat list request that sets command code 1 and carries lastMsgId, which is parceled as one long
 * after the base message data.
 */
package com.talsanor.im.mapping.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取聊天列表
 */
public class GetSessionListMsg extends BaseMsg {
    public long lastMsgId;

    public GetSessionListMsg() {
        this.cmd = 1;
    }

    /**
     * cmd is not set on this path and comes from BaseMsg's Parcel constructor, while lastMsgId is
     * read as the single long written below.
     */
    protected GetSessionListMsg(Parcel in) {
        super(in);
        lastMsgId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(lastMsgId);
    }

    public static final Parcelable.Creator<GetSessionListMsg> CREATOR = new Parcelable.Creator<GetSessionListMsg>() {
        @Override
        public GetSessionListMsg createFromParcel(Parcel source) {
            return new GetSessionListMsg(source);
        }

        @Override
        public GetSessionListMsg[] newArray(int size) {
            return new GetSessionListMsg[size];
        }
    };
}
