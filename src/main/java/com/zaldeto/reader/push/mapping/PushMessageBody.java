/*
 * Carries the display and target details of a push: title, text, book, review, topic and link
 * fields. It is nested inside PushMessage and parceled with it by the same
 * write-then-read-in-order scheme.
 */
package com.zaldeto.reader.push.mapping;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessageBody implements Parcelable {

    public String title;
    public String description;
    public String bookId;
    public int msgType;
    public String icon;
    public String url;
    public int reviewType;
    public String reviewId;
    public String topicId;
    public String topicTitle;
    public String topicImage;
    public String senderQid;

    public PushMessageBody() {

    }

    /**
     * Field order here must match writeToParcel exactly: ten strings and two ints interleaved,
     * with msgType after bookId and reviewType after url. Swapping any pair shifts every later
     * read.
     */
    protected PushMessageBody(Parcel in) {
        title = in.readString();
        description = in.readString();
        bookId = in.readString();
        msgType = in.readInt();
        icon = in.readString();
        url = in.readString();
        reviewType = in.readInt();
        reviewId = in.readString();
        topicId = in.readString();
        topicTitle = in.readString();
        topicImage = in.readString();
        senderQid = in.readString();
    }

    public static final Creator<PushMessageBody> CREATOR = new Creator<PushMessageBody>() {
        @Override
        public PushMessageBody createFromParcel(Parcel in) {
            return new PushMessageBody(in);
        }

        @Override
        public PushMessageBody[] newArray(int size) {
            return new PushMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any of these strings may be null; Parcel writes a null marker that readString turns back
        // into null.
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(bookId);
        parcel.writeInt(msgType);
        parcel.writeString(icon);
        parcel.writeString(url);
        parcel.writeInt(reviewType);
        parcel.writeString(reviewId);
        parcel.writeString(topicId);
        parcel.writeString(topicTitle);
        parcel.writeString(topicImage);
        parcel.writeString(senderQid);
    }
}
