/*
 * A user in a like list, made of qid, image id and nickname. It is the Parcelable element of
 * DynamicData.likeUserList and the element type of PraiseUserListWrap.list.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class PraiseUserData implements Parcelable {

    public String qid;
    public String imageid;
    public String nickname;

    /**
     * Reads qid, imageid and nickname in the order writeToParcel writes them; change both methods
     * together.
     */
    protected PraiseUserData(Parcel in) {
        qid = in.readString();
        imageid = in.readString();
        nickname = in.readString();
    }

    public PraiseUserData() {
    }

    /**
     * DynamicData's Parcel constructor uses this through readTypedList to rebuild likeUserList.
     */
    public static final Creator<PraiseUserData> CREATOR = new Creator<PraiseUserData>() {
        @Override
        public PraiseUserData createFromParcel(Parcel in) {
            return new PraiseUserData(in);
        }

        @Override
        public PraiseUserData[] newArray(int size) {
            return new PraiseUserData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qid);
        dest.writeString(imageid);
        dest.writeString(nickname);
    }

    /**
     * Prints all three fields; this is also what appears when PraiseUserListWrap prints its list.
     */
    @Override
    public String toString() {
        return "PraiseUserData{" +
                "qid='" + qid + '\'' +
                ", imageid='" + imageid + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
