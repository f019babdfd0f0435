/*
 * Request with command code 11 carrying one message id, msgId, which is parceled as a single long
 * after the base message data.
 */
package com.talsanor.im.mapping.request;

import android.os.Parcel;
import android.os.Parcelable;

public class SetMsgReadMsg extends BaseMsg {

    /**
     * 消息ID
     */
    public long msgId;

    public SetMsgReadMsg() {
        this.cmd = 11;
    }

    /**
     * cmd is not reassigned here. msgId is read as a long to match writeLong, and reading it as an
     * int would misalign the parcel.
     */
    protected SetMsgReadMsg(Parcel in) {
        super(in);
        msgId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(msgId);
    }

    public static final Parcelable.Creator<SetMsgReadMsg> CREATOR = new Parcelable.Creator<SetMsgReadMsg>() {
        @Override
        public SetMsgReadMsg createFromParcel(Parcel source) {
            return new SetMsgReadMsg(source);
        }

        @Override
        public SetMsgReadMsg[] newArray(int size) {
            return new SetMsgReadMsg[size];
        }
    };
}
