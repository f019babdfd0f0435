/*
 * Message body with a single string field, from, which is parceled after the base body data; the
 * base body adds nothing of its own.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteAddTagMessageBody extends BaseMessageBody {
    public String from;

    public InviteAddTagMessageBody() {
    }

    /**
     * The one readString mirrors the one writeString below, and a null from survives the round
     * trip as null.
     */
    protected InviteAddTagMessageBody(Parcel in) {
        super(in);
        from = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(from);
    }

    /**
     * Android looks up this public static CREATOR to rebuild an InviteAddTagMessageBody when the
     * parcel is read back.
     */
    public static final Parcelable.Creator<InviteAddTagMessageBody> CREATOR = new Parcelable.Creator<InviteAddTagMessageBody>() {
        @Override
        public InviteAddTagMessageBody createFromParcel(Parcel source) {
            return new InviteAddTagMessageBody(source);
        }

        @Override
        public InviteAddTagMessageBody[] newArray(int size) {
            return new InviteAddTagMessageBody[size];
        }
    };
}
