/*
 * Extends the file body with pixel dimensions. The base class writes its five strings first, then
 * this class appends width and height as two ints, and reading consumes them in that same order.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMessageBody extends BaseFileMessageBody {
    public int imageWidth;
    public int imageHeight;


    public ImageMessageBody() {
    }

    /**
     * super(in) must run first so the parcel position sits past the inherited strings before the
     * two ints are read.
     */
    protected ImageMessageBody(Parcel in) {
        super(in);
        imageWidth = in.readInt();
        imageHeight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
    }

    public static final Parcelable.Creator<ImageMessageBody> CREATOR = new Parcelable.Creator<ImageMessageBody>() {
        @Override
        public ImageMessageBody createFromParcel(Parcel source) {
            return new ImageMessageBody(source);
        }

        @Override
        public ImageMessageBody[] newArray(int size) {
            return new ImageMessageBody[size];
        }
    };
}
