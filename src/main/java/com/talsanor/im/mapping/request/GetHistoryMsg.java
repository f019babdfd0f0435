/*
 * Request with command code 2 that names a chat by sessionId and carries two message ids, lMsgId
 * and rMsgId. It parcels as two longs followed by one string, and sessionId appears as chatId in
 * fastjson output.
 */
package com.talsanor.im.mapping.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class GetHistoryMsg extends BaseMsg {
    public static final int TYPE_OLD = 0;
    public static final int TYPE_NEW = 1;

    public long lMsgId;
    public long rMsgId;

    /**
     * Only the JSON key changes here; the parcel still stores this value by position.
     */
    @JSONField(name = "chatId")
    public String sessionId;

    public GetHistoryMsg() {
        this.cmd = 2;
    }

    /**
     * Reads lMsgId, then rMsgId, then sessionId, matching writeToParcel; the two longs are 0 when
     * never set.
     */
    protected GetHistoryMsg(Parcel in) {
        super(in);
        lMsgId = in.readLong();
        rMsgId = in.readLong();
        sessionId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(lMsgId);
        dest.writeLong(rMsgId);
        dest.writeString(sessionId);
    }

    public static final Parcelable.Creator<GetHistoryMsg> CREATOR = new Parcelable.Creator<GetHistoryMsg>() {
        @Override
        public GetHistoryMsg createFromParcel(Parcel source) {
            return new GetHistoryMsg(source);
        }

        @Override
        public GetHistoryMsg[] newArray(int size) {
            return new GetHistoryMsg[size];
        }
    };
}
