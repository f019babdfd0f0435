/*
 * Body for a rose gift that holds only qid, copied to and from an Android Parcel as one string
 * after the base body's data.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 赠送玫瑰
 *
 */
public class RoseGiftMessageBody extends BaseMessageBody {
    public String qid;

    public RoseGiftMessageBody() {
    }

    /**
     * Reading qid here must match the single write in writeToParcel; a qid that was never set
     * arrives as null.
     */
    protected RoseGiftMessageBody(Parcel in) {
        super(in);
        qid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(qid);
    }

    public static final Parcelable.Creator<RoseGiftMessageBody> CREATOR = new Parcelable.Creator<RoseGiftMessageBody>() {
        @Override
        public RoseGiftMessageBody createFromParcel(Parcel source) {
            return new RoseGiftMessageBody(source);
        }

        @Override
        public RoseGiftMessageBody[] newArray(int size) {
            return new RoseGiftMessageBody[size];
        }
    };
}
