package com.talsanor.im.mapping.request;

import android.os.Parcel;

import com.talsanor.im.mapping.SuperMsg;

/**
 * Base of the requests the client sends to the IM server; the wire fields live in SuperMsg.
 */
public abstract class BaseMsg extends SuperMsg {

    public BaseMsg() {
        super();
    }

    protected BaseMsg(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
