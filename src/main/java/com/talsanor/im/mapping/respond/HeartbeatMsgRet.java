/*
 * Parcelable answer with no fields beyond BaseMsgRet, so both parcel directions just defer to the
 * base class.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;

/**
 * Answer to HeartbeatMsg (cmd 7).
 */
public class HeartbeatMsgRet extends BaseMsgRet {

    public HeartbeatMsgRet() {
    }

    protected HeartbeatMsgRet(Parcel in) {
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
    public static final Creator<HeartbeatMsgRet> CREATOR = new Creator<HeartbeatMsgRet>() {
        @Override
        public HeartbeatMsgRet createFromParcel(Parcel source) {
            return new HeartbeatMsgRet(source);
        }

        @Override
        public HeartbeatMsgRet[] newArray(int size) {
            return new HeartbeatMsgRet[size];
        }
    };
}
