/*
 * Parcelable group of @-able users under one title. writeToParcel writes the title and then the
 * user list, and the Parcel constructor reads them back in that same order.
 */
package com.zaldeto.reader.me.mapping.social;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A titled group of users that may be @-ed.
 */
public class GetDynamicAtList implements Parcelable {
    public String title;
    public List<GetDynamicAt> user;

    public GetDynamicAtList() {
    }

    protected GetDynamicAtList(Parcel in) {
        title = in.readString();
        // createTypedArrayList rebuilds each GetDynamicAt through its CREATOR and pairs with
        // writeTypedList; a null list is written as a null marker and read back as null.
        user = in.createTypedArrayList(GetDynamicAt.CREATOR);
    }

    public static final Creator<GetDynamicAtList> CREATOR = new Creator<GetDynamicAtList>() {
        @Override
        public GetDynamicAtList createFromParcel(Parcel in) {
            return new GetDynamicAtList(in);
        }

        @Override
        public GetDynamicAtList[] newArray(int size) {
            return new GetDynamicAtList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(user);
    }
}
