/*
 * Holds one decoded push message so it can travel inside an Intent. Receivers fill it from JSON.
 * writeToParcel and the Parcel constructor then copy its scalar fields, two strings and a nested
 * PushMessageBody between components, and reading must mirror writing field for field.
 */
package com.zaldeto.reader.push.mapping;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {

    /*
        platform：
            1-->小米手机
            2-->极光推送
            3-->华为手机
            4-->360手机推送
    * */

    public static final String PLATFORM_XM = "";
    public static final String PLATFORM_JG = "";
    public static final String PLATFORM_HW = "";
    public static final String PLATFORM_QH = "";

    public static final int TYPE_OPEN_BOOKSHELF = 10;
    public static final int TYPE_OPEN_MESSAGE = 20;
    public static final int TYPE_OPEN_TASK_CENTER = 30;
    public static final int TYPE_OPEN_SUBJECT = 40;
    public static final int TYPE_OPEN_BOOK_DETAIL = 50;
    public static final int TYPE_OPEN_BOOK_REVIEW_DETAIL = 60;
    public static final int TYPE_OPEN_URL = 70;
    public static final int TYPE_UPDATE_APP = 80;
    public static final int TYPE_IM_MSG = 90;

    public int pushId;
    public int type;
    public long pushTime;
    public int targetType;
    public String target;
    public String platform;
    public PushMessageBody body;

    public PushMessage() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: int, int, long, int, String, String, then
     * the body. A new field must go in at the same position in both methods, or every later field
     * is misread.
     */
    protected PushMessage(Parcel in) {
        pushId = in.readInt();
        type = in.readInt();
        pushTime = in.readLong();
        targetType = in.readInt();
        target = in.readString();
        platform = in.readString();
        // The body class's loader is passed so the nested object can be recreated. A null body
        // written by writeParcelable comes back as null.
        body = in.readParcelable(PushMessageBody.class.getClassLoader());
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(pushId);
        parcel.writeInt(type);
        parcel.writeLong(pushTime);
        parcel.writeInt(targetType);
        parcel.writeString(target);
        parcel.writeString(platform);
        parcel.writeParcelable(body, i);
    }
}
