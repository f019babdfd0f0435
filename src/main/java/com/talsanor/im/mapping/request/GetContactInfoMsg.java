/*
 * Request message carrying one qid. The no-arg constructor stamps command code 10 into the
 * inherited cmd field, and the object round-trips through a Parcel with qid written after the base
 * data.
 */
package com.talsanor.im.mapping.request;

import android.os.Parcel;
import android.os.Parcelable;

public class GetContactInfoMsg extends BaseMsg {
    public String qid;

    public GetContactInfoMsg() {
        this.cmd = 10;
    }

    /**
     * This constructor does not assign cmd, so on this path its value is whatever BaseMsg's Parcel
     * constructor restores.
     */
    protected GetContactInfoMsg(Parcel in) {
        super(in);
        qid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(qid);
    }

    public static final Parcelable.Creator<GetContactInfoMsg> CREATOR = new Parcelable.Creator<GetContactInfoMsg>() {
        @Override
        public GetContactInfoMsg createFromParcel(Parcel source) {
            return new GetContactInfoMsg(source);
        }

        @Override
        public GetContactInfoMsg[] newArray(int size) {
            return new GetContactInfoMsg[size];
        }
    };
}
