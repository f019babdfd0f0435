/*
 * Carries one @-able user between screens as a Parcelable. writeToParcel writes qid, nickname,
 * avatar, flower and isSelected in that order, and the Parcel constructor reads them back in the
 * same order, with isSelected stored as a single byte.
 */
package com.zaldeto.reader.me.mapping.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user that may be @-ed in a diary. It travels between the publish and the select screens in a
 * Bundle, isSelected included.
 */
public class GetDynamicAt implements Parcelable {
    public String qid;
    public String nickname;
    public String avatar;
    public int flower;
    public boolean isSelected;

    public GetDynamicAt() {
    }

    /**
     * The reads must mirror writeToParcel's order exactly; reordering either side puts values into
     * the wrong fields.
     */
    protected GetDynamicAt(Parcel in) {
        qid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        flower = in.readInt();
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<GetDynamicAt> CREATOR = new Creator<GetDynamicAt>() {
        @Override
        public GetDynamicAt createFromParcel(Parcel in) {
            return new GetDynamicAt(in);
        }

        @Override
        public GetDynamicAt[] newArray(int size) {
            return new GetDynamicAt[size];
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
        dest.writeString(avatar);
        dest.writeInt(flower);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
