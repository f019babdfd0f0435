/*
 * Body for a flower message made of an id, a price, a count, a type and a status taken from the
 * three STATUS_ constants. It is parceled as one string followed by four ints. flowerId is named
 * flower_id in fastjson output, while the parcel order is fixed by writeToParcel.
 */
package com.talsanor.im.mapping.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 送花
 */
public class RoseMessageBody extends BaseMessageBody {
    /**
     * 等待收花
     */
    public static final int STATUS_WAITING_RECEIVE = 0;
    /**
     * 收花成功
     */
    public static final int STATUS_RECEIVE_SUCCESS = 1;
    /**
     * 退花
     */
    public static final int STATUS_BACK = 2;
    /**
     * 花id
     */
    @JSONField(name = "flower_id")
    public String flowerId;
    /**
     * 单价
     */
    public int price;
    /**
     * 数量
     */
    public int num;
    /**
     * 花类型
     */
    public int type;
    /**
     * 状态 0：等待 1：收花 2：退花
     */
    public int status;

    public RoseMessageBody() {
    }

    /**
     * Reads one string and then four ints in write order. An unset status is 0, the same value as
     * STATUS_WAITING_RECEIVE, so a new object reads as waiting.
     */
    protected RoseMessageBody(Parcel in) {
        super(in);
        flowerId = in.readString();
        price = in.readInt();
        num = in.readInt();
        type = in.readInt();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON rename does not affect this path, because parcel data is positional and not
        // keyed by field name.
        super.writeToParcel(dest, flags);
        dest.writeString(flowerId);
        dest.writeInt(price);
        dest.writeInt(num);
        dest.writeInt(type);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<RoseMessageBody> CREATOR = new Parcelable.Creator<RoseMessageBody>() {
        @Override
        public RoseMessageBody createFromParcel(Parcel source) {
            return new RoseMessageBody(source);
        }

        @Override
        public RoseMessageBody[] newArray(int size) {
            return new RoseMessageBody[size];
        }
    };
}
