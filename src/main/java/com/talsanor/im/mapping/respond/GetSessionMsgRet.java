/*
 * Carries a session id and a SessionWrap holding session info and members, parceled in that order
 * after the base code.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;

import com.alibaba.fastjson.annotation.JSONField;

public class GetSessionMsgRet extends BaseMsgRet {

    /**
     * fastjson maps the JSON key chatId onto this field, so the Java name differs from the key in
     * the JSON text.
     */
    @JSONField(name = "chatId")
    public String sessionId; //会话ID
    public SessionWrap data;

    public GetSessionMsgRet() {
    }

    protected GetSessionMsgRet(Parcel in) {
        super(in);
        // sessionId is read before data to mirror the write order in writeToParcel.
        sessionId = in.readString();
        data = in.readParcelable(SessionWrap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.sessionId);
        dest.writeParcelable(this.data, flags);
    }

    public static final Creator<GetSessionMsgRet> CREATOR = new Creator<GetSessionMsgRet>() {
        @Override
        public GetSessionMsgRet createFromParcel(Parcel source) {
            return new GetSessionMsgRet(source);
        }

        @Override
        public GetSessionMsgRet[] newArray(int size) {
            return new GetSessionMsgRet[size];
        }
    };
}
