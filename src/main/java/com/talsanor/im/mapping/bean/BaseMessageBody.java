/*
 * Root Parcelable type for message bodies. It writes and reads nothing itself, so each subclass's
 * own fields start at the first write after its super call, and both sides must stay in step if
 * fields are ever added here.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseMessageBody implements Parcelable {
    public BaseMessageBody() {
    }

    protected BaseMessageBody(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<BaseMessageBody> CREATOR = new Creator<BaseMessageBody>() {
        @Override
        public BaseMessageBody createFromParcel(Parcel source) {
            return new BaseMessageBody(source);
        }

        @Override
        public BaseMessageBody[] newArray(int size) {
            return new BaseMessageBody[size];
        }
    };
}
