/*
 * Login request with command code 0. It holds u, s, did and dtype for fastjson output, plus
 * stsUrl, userId, ip and port, which fastjson skips. The Parcel path keeps all eight fields as six
 * strings and two ints, dtype and port. DTYPE_ANDROID is 0, which matches the default dtype on a
 * new object.
 */
package com.talsanor.im.mapping.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginMsg extends BaseMsg {
    /**
     * 设备类型
     */
    public static final int DTYPE_ANDROID = 0;

    public String u;
    public String s;
    /**
     * 设备id
     */
    public String did;
    /**
     * 设备类型
     */
    public int dtype;

    /**
     * sts地址
     */
    @JSONField(serialize = false)
    public String stsUrl;
    /**
     * 用户id
     */
    @JSONField(serialize = false)
    public String userId;

    /**
     * ip地址
     */
    @JSONField(serialize = false)
    public String ip;
    /**
     * 端口
     */
    @JSONField(serialize = false)
    public int port;

    public LoginMsg() {
        this.cmd = 0;
    }

    /**
     * The order is u, s, did, dtype, stsUrl, userId, ip, port. The ints sit fourth and last, so
     * moving either one shifts every value after it.
     */
    protected LoginMsg(Parcel in) {
        super(in);
        u = in.readString();
        s = in.readString();
        did = in.readString();
        dtype = in.readInt();
        stsUrl = in.readString();
        userId = in.readString();
        ip = in.readString();
        port = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(u);
        dest.writeString(s);
        dest.writeString(did);
        dest.writeInt(dtype);
        dest.writeString(stsUrl);
        dest.writeString(userId);
        dest.writeString(ip);
        dest.writeInt(port);
    }

    public static final Parcelable.Creator<LoginMsg> CREATOR = new Parcelable.Creator<LoginMsg>() {
        @Override
        public LoginMsg createFromParcel(Parcel source) {
            return new LoginMsg(source);
        }

        @Override
        public LoginMsg[] newArray(int size) {
            return new LoginMsg[size];
        }
    };
}
