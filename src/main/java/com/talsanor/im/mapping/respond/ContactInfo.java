/*
 * Holds one contact's id, nickname, avatar and sex, plus a session id and update time that
 * fastjson leaves out of its output but Parcel still carries. The constructor and writeToParcel
 * must handle all six fields in the same order.
 */
package com.talsanor.im.mapping.respond;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ContactInfo implements Parcelable {

    /**
     * These are the values sex is meant to take. A contact whose sex was never set reads as
     * SEX_UNKNOWN because int fields default to 0.
     */
    public static final int SEX_UNKNOWN = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    public String qid; //用户id
    public String nickName; //昵称
    public String avatar; //头像
    public int sex;     //性别
    /**
     * Skipped when fastjson serializes this object, but still written to and read from the Parcel.
     */
    @JSONField(serialize = false)
    public String sessionId;
    @JSONField(serialize = false)
    public long updateTime;

    public ContactInfo() {
    }

    protected ContactInfo(Parcel in) {
        qid = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        sex = in.readInt();
        sessionId = in.readString();
        updateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qid);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeInt(this.sex);
        dest.writeString(this.sessionId);
        dest.writeLong(this.updateTime);
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
