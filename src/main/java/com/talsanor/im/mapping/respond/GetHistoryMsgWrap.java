/*
 * Holds a list of IMMessage items and a boolean more flag, parceled as a typed list followed by
 * one byte.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

import com.talsanor.im.mapping.IMMessage;

import java.util.List;

public class GetHistoryMsgWrap implements Parcelable {

    public List<IMMessage> msgs;

    public boolean more;

    public GetHistoryMsgWrap() {
    }

    protected GetHistoryMsgWrap(Parcel in) {
        // Each element is rebuilt through IMMessage.CREATOR. A null list written by writeTypedList
        // reads back as null, and an empty list reads back empty.
        msgs = in.createTypedArrayList(IMMessage.CREATOR);
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        more = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.msgs);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    public static final Creator<GetHistoryMsgWrap> CREATOR = new Creator<GetHistoryMsgWrap>() {
        @Override
        public GetHistoryMsgWrap createFromParcel(Parcel source) {
            return new GetHistoryMsgWrap(source);
        }

        @Override
        public GetHistoryMsgWrap[] newArray(int size) {
            return new GetHistoryMsgWrap[size];
        }
    };
}
