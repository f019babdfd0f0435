/*
 * Adds one int status field to the base code and parcels it after the parent's fields.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

public class SetMsgReadMsgRet extends BaseMsgRet {

    public int data;//      0: 未读取 1:已读取

    public SetMsgReadMsgRet() {
    }

    protected SetMsgReadMsgRet(Parcel in) {
        super(in);
        // Read last, matching writeToParcel, which writes data after the super fields.
        data = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.data);
    }

    public static final Parcelable.Creator<SetMsgReadMsgRet> CREATOR = new Parcelable.Creator<SetMsgReadMsgRet>() {
        @Override
        public SetMsgReadMsgRet createFromParcel(Parcel source) {
            return new SetMsgReadMsgRet(source);
        }

        @Override
        public SetMsgReadMsgRet[] newArray(int size) {
            return new SetMsgReadMsgRet[size];
        }
    };
}
