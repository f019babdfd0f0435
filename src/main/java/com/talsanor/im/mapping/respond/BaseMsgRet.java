/*
 * Adds an integer code to the fields inherited from SuperMsg and moves both through an Android
 * Parcel. Subclasses write their own fields after calling this class's writeToParcel.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;

import com.talsanor.im.mapping.SuperMsg;

public class BaseMsgRet extends SuperMsg {

    protected BaseMsgRet(Parcel in) {
        super(in);
        // Read right after the parent's fields to mirror writeToParcel; any shift here misaligns
        // every field read after it.
        code = in.readInt();
    }

    public BaseMsgRet() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.code);
    }

    public static final Creator<BaseMsgRet> CREATOR = new Creator<BaseMsgRet>() {
        @Override
        public BaseMsgRet createFromParcel(Parcel source) {
            return new BaseMsgRet(source);
        }

        @Override
        public BaseMsgRet[] newArray(int size) {
            return new BaseMsgRet[size];
        }
    };

    /**
     * Stays -1 for objects built with the no-argument constructor until something assigns it.
     */
    public int code = -1;

}
