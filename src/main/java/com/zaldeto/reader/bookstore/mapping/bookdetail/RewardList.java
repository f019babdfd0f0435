/*
 * One user's reward record, as listed in RewardListWrap.list, made Parcelable so it can move
 * between Android components. The Parcel constructor reads the six fields in the same order
 * writeToParcel writes them, so a new field must go in at the same place in both.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardList implements Parcelable {
    public String userId;  //用户ID
    public int amount;  //打赏元素币数
    public String userName; //用户名称
    public String pic;  //头像
    public long addTime; //添加时间戳
    public long modTime; //修改时间戳


    public RewardList() {
    }

    /**
     * Order must match writeToParcel field for field: a string, an int, two strings, then two
     * longs.
     */
    protected RewardList(Parcel in) {
        userId = in.readString();
        amount = in.readInt();
        userName = in.readString();
        pic = in.readString();
        addTime = in.readLong();
        modTime = in.readLong();
    }

    public static final Creator<RewardList> CREATOR = new Creator<RewardList>() {
        @Override
        public RewardList createFromParcel(Parcel in) {
            return new RewardList(in);
        }

        @Override
        public RewardList[] newArray(int size) {
            return new RewardList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(amount);
        dest.writeString(userName);
        dest.writeString(pic);
        dest.writeLong(addTime);
        dest.writeLong(modTime);
    }
}
