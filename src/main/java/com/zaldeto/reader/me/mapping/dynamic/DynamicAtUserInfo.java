/*
 * One entry of DynamicData.remindUsers, holding a qid and a nickname. It is Parcelable so it can
 * travel through a Parcel inside DynamicData.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicAtUserInfo implements Parcelable {

    public String qid;
    public String nickname;

    public DynamicAtUserInfo() {

    }

    /**
     * Reads qid and then nickname, the same order writeToParcel writes them; changing only one
     * side swaps the values.
     */
    protected DynamicAtUserInfo(Parcel in) {
        qid = in.readString();
        nickname = in.readString();
    }

    public static final Creator<DynamicAtUserInfo> CREATOR = new Creator<DynamicAtUserInfo>() {
        @Override
        public DynamicAtUserInfo createFromParcel(Parcel in) {
            return new DynamicAtUserInfo(in);
        }

        @Override
        public DynamicAtUserInfo[] newArray(int size) {
            return new DynamicAtUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qid);
        dest.writeString(nickname);
    }
}
