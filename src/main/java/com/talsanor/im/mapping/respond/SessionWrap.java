/*
 * Holds one SessionInfo and a list of member ContactInfo entries, parceled in that order.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SessionWrap implements Parcelable {
    public SessionInfo chatInfo;
    public List<ContactInfo> members;

    public SessionWrap() {
    }

    protected SessionWrap(Parcel in) {
        // SessionInfo's class loader lets the Parcel find the right type. A null chatInfo reads
        // back as null.
        chatInfo = in.readParcelable(SessionInfo.class.getClassLoader());
        // Members are rebuilt one by one through ContactInfo.CREATOR, which also restores
        // sessionId and updateTime even though JSON output skips them.
        members = in.createTypedArrayList(ContactInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.chatInfo, flags);
        dest.writeTypedList(this.members);
    }

    public static final Parcelable.Creator<SessionWrap> CREATOR = new Parcelable.Creator<SessionWrap>() {
        @Override
        public SessionWrap createFromParcel(Parcel source) {
            return new SessionWrap(source);
        }

        @Override
        public SessionWrap[] newArray(int size) {
            return new SessionWrap[size];
        }
    };


}
