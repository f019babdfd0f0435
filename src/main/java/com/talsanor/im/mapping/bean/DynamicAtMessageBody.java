/*
 * Carries one message body's sender details, text, source type and link, and copies them into and
 * out of an Android Parcel as seven strings and one int.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicAtMessageBody extends BaseMessageBody {
    public String avatar;
    public String chatId;
    public String from;
    public String id;
    public String nickname;
    public String text;
    /**
     * 消息来源类型
     */
    public int type;
    /**
     * 跳转至的链接地址
     */
    public String url;

    public DynamicAtMessageBody() {}

    /**
     * Reads follow the exact write order below, with type taken as an int between text and url;
     * reordering only one side shifts every later value by one slot.
     */
    protected DynamicAtMessageBody(Parcel in) {
        super(in);
        avatar = in.readString();
        chatId = in.readString();
        from = in.readString();
        id = in.readString();
        nickname = in.readString();
        text = in.readString();
        type = in.readInt();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null markers and come back as null; type is 0 on a freshly
        // built object unless it is set.
        super.writeToParcel(dest, flags);
        dest.writeString(avatar);
        dest.writeString(chatId);
        dest.writeString(from);
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<DynamicAtMessageBody> CREATOR = new Parcelable.Creator<DynamicAtMessageBody>() {
        @Override
        public DynamicAtMessageBody createFromParcel(Parcel source) {
            return new DynamicAtMessageBody(source);
        }

        @Override
        public DynamicAtMessageBody[] newArray(int size) {
            return new DynamicAtMessageBody[size];
        }
    };
}
