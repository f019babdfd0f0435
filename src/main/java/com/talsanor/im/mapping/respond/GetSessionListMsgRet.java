/*
 * Pairs the base code with a SessionListWrap payload, which is parceled after the parent's fields.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

public class GetSessionListMsgRet extends BaseMsgRet {

    public SessionListWrap data;


    public GetSessionListMsgRet() {
    }

    protected GetSessionListMsgRet(Parcel in) {
        super(in);
        // Read last because writeToParcel writes the payload after super. A null payload
        // round-trips as null.
        data = in.readParcelable(SessionListWrap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The caller's flags are passed through unchanged to the nested write.
        dest.writeParcelable(this.data, flags);
    }

    public static final Parcelable.Creator<GetSessionListMsgRet> CREATOR = new Parcelable.Creator<GetSessionListMsgRet>() {
        @Override
        public GetSessionListMsgRet createFromParcel(Parcel source) {
            return new GetSessionListMsgRet(source);
        }

        @Override
        public GetSessionListMsgRet[] newArray(int size) {
            return new GetSessionListMsgRet[size];
        }
    };
}
