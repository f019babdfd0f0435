/*
 * Parcelable text message body: the base body fields, then one string.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;

/**
 * 文本消息
 */
public class TextMessageBody extends BaseMessageBody {
    public String text;

    public TextMessageBody() {
    }

    protected TextMessageBody(Parcel in) {
        // Must read in the order writeToParcel writes, base fields first and then text; reordering
        // either side misreads every parcel.
        super(in);
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }

    /**
     * Parcel uses this to rebuild bodies written by writeToParcel.
     */
    public static final Creator<TextMessageBody> CREATOR = new Creator<TextMessageBody>() {
        @Override
        public TextMessageBody createFromParcel(Parcel source) {
            return new TextMessageBody(source);
        }

        @Override
        public TextMessageBody[] newArray(int size) {
            return new TextMessageBody[size];
        }
    };
}
