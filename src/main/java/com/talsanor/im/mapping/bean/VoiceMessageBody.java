/*
 * Extends the file body with a duration, timeLength, which is appended as one int after the five
 * inherited strings and read back after them.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceMessageBody extends BaseFileMessageBody {
    /**
     * 语音时长
     */
    public int timeLength;

    public VoiceMessageBody() {
    }

    /**
     * Calling super(in) first is what positions the parcel at the int; reading timeLength before
     * it would consume data written for localPath.
     */
    protected VoiceMessageBody(Parcel in) {
        super(in);
        timeLength = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(timeLength);
    }

    public static final Parcelable.Creator<VoiceMessageBody> CREATOR = new Parcelable.Creator<VoiceMessageBody>() {
        @Override
        public VoiceMessageBody createFromParcel(Parcel source) {
            return new VoiceMessageBody(source);
        }

        @Override
        public VoiceMessageBody[] newArray(int size) {
            return new VoiceMessageBody[size];
        }
    };
}
