/*
 * Parcelable answer with no fields beyond BaseMsgRet, so both parcel directions just defer to the
 * base class.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;

/**
 * Answer to LoginMsg (cmd 0); code 0 means logged in.
 */
public class LoginMsgRet extends BaseMsgRet {

    public LoginMsgRet() {
    }

    protected LoginMsgRet(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Parcel uses this to rebuild the answer from the base fields alone, written by writeToParcel
     * above.
     */
    public static final Creator<LoginMsgRet> CREATOR = new Creator<LoginMsgRet>() {
        @Override
        public LoginMsgRet createFromParcel(Parcel source) {
            return new LoginMsgRet(source);
        }

        @Override
        public LoginMsgRet[] newArray(int size) {
            return new LoginMsgRet[size];
        }
    };
}
