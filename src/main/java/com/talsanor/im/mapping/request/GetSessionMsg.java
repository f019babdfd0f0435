/*
 * Chat info request that sets command code 3 and carries sessionId, which is sent as chatId in
 * fastjson output and parceled as one string.
 */
package com.talsanor.im.mapping.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 获取聊天信息
 */
public class GetSessionMsg extends BaseMsg {
    @JSONField(name = "chatId")
    public String sessionId;

    public GetSessionMsg() {
        this.cmd = 3;
    }

    /**
     * Reads sessionId as the only field after the base data, mirroring the single writeString; an
     * unset id comes back as null.
     */
    protected GetSessionMsg(Parcel in) {
        super(in);
        sessionId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sessionId);
    }

    public static final Parcelable.Creator<GetSessionMsg> CREATOR = new Parcelable.Creator<GetSessionMsg>() {
        @Override
        public GetSessionMsg createFromParcel(Parcel source) {
            return new GetSessionMsg(source);
        }

        @Override
        public GetSessionMsg[] newArray(int size) {
            return new GetSessionMsg[size];
        }
    };
}
