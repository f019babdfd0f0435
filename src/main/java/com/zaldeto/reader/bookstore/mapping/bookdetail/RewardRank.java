/*
 * One entry of RewardRankWrap.rankList, holding a user's total reward amount, made Parcelable so
 * it can move between Android components. The Parcel constructor and writeToParcel go through the
 * four fields in the same order.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardRank    implements Parcelable{
    public String user_id ;  //用户ID
    public int total_amount ;  //打赏元素币数
    public String nickname ; // 用户名称
    public String avatar ;  //头像
    public RewardRank(){

    }

    /**
     * Reads a string, an int and two strings, mirroring writeToParcel; a change on one side must
     * be made on the other.
     */
    protected RewardRank(Parcel in) {
        user_id = in.readString();
        total_amount = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
    }

    public static final Creator<RewardRank> CREATOR = new Creator<RewardRank>() {
        @Override
        public RewardRank createFromParcel(Parcel in) {
            return new RewardRank(in);
        }

        @Override
        public RewardRank[] newArray(int size) {
            return new RewardRank[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeInt(total_amount);
        dest.writeString(nickname);
        dest.writeString(avatar);
    }
}
