/*
 * Holds the shared fields of message bodies that carry a file, and moves them across an Android
 * Parcel. writeToParcel appends five strings after the base body's data, and the Parcel
 * constructor reads them back in the same order; subclasses extend both by calling super first.
 * userId and stsUrl are left out of fastjson output but still travel through the parcel.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseFileMessageBody extends BaseMessageBody {
    /**
     * 本地地址
     */
    public String localPath;
    /**
     * 文件下载路径
     */
    public String url;
    /**
     * oos文件key
     */
    public String objectKey;

    /**
     * 用户id
     */
    @JSONField(serialize = false)
    public String userId;
    /**
     * sts地址
     */
    @JSONField(serialize = false)
    public String stsUrl;

    public BaseFileMessageBody() {
    }

    /**
     * Reads must mirror writeToParcel field for field, because the parcel is positional: swapping
     * two reads silently exchanges values, e.g. url would land in localPath.
     */
    protected BaseFileMessageBody(Parcel in) {
        super(in);
        localPath = in.readString();
        url = in.readString();
        objectKey = in.readString();
        userId = in.readString();
        stsUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(localPath);
        dest.writeString(url);
        dest.writeString(objectKey);
        dest.writeString(userId);
        dest.writeString(stsUrl);
    }

    public static final Parcelable.Creator<BaseFileMessageBody> CREATOR = new Parcelable.Creator<BaseFileMessageBody>() {
        @Override
        public BaseFileMessageBody createFromParcel(Parcel source) {
            return new BaseFileMessageBody(source);
        }

        @Override
        public BaseFileMessageBody[] newArray(int size) {
            return new BaseFileMessageBody[size];
        }
    };
}
