/*
 * Heartbeat request that sets command code 7 and carries one int, t, which is written to a Parcel
 * after the base message data and read back from the same place.
 */
package com.talsanor.im.mapping.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 心跳包
 */
public class HeartbeatMsg extends BaseMsg {
    public int t;

    public HeartbeatMsg() {
        this.cmd = 7;
    }

    /**
     * t is 0 when it is not set; the read here must stay in step with the single writeInt.
     */
    protected HeartbeatMsg(Parcel in) {
        super(in);
        t = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(t);
    }

    public static final Parcelable.Creator<HeartbeatMsg> CREATOR = new Parcelable.Creator<HeartbeatMsg>() {
        @Override
        public HeartbeatMsg createFromParcel(Parcel source) {
            return new HeartbeatMsg(source);
        }

        @Override
        public HeartbeatMsg[] newArray(int size) {
            return new HeartbeatMsg[size];
        }
    };
}
