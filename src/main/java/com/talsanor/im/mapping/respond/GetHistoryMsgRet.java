/*
 * Pairs the base code with a GetHistoryMsgWrap payload and parcels the payload after the parent's
 * fields.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

public class GetHistoryMsgRet extends BaseMsgRet {

    public GetHistoryMsgWrap data;

    public GetHistoryMsgRet() {
    }

    protected GetHistoryMsgRet(Parcel in) {
        super(in);
        // The class loader lets the Parcel build the wrapper. A null data passed to
        // writeParcelable reads back as null.
        data = in.readParcelable(GetHistoryMsgWrap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public static final Parcelable.Creator<GetHistoryMsgRet> CREATOR = new Parcelable.Creator<GetHistoryMsgRet>() {
        @Override
        public GetHistoryMsgRet createFromParcel(Parcel source) {
            return new GetHistoryMsgRet(source);
        }

        @Override
        public GetHistoryMsgRet[] newArray(int size) {
            return new GetHistoryMsgRet[size];
        }
    };
}
