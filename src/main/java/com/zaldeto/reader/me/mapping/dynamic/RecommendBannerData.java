/*
 * A recommendation banner with id, name, type, picture URL and click URL, made Parcelable. The
 * Parcel constructor reads id, name, type, picUrl and clickUrl in the same order writeToParcel
 * writes them.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendBannerData implements Parcelable {

    public String id;
    public String name;         // 推荐名称
    public int type;            // 推荐的类型 0：内容 网页 ，1～系统，2～用户
    public String picUrl;       //  图片
    public String clickUrl;     // 点击链接地址

    /**
     * Value of type for a web-page banner. It equals the int default, so a banner whose type is
     * absent from the response also reads as a web page.
     */
    public static final int BANNER_TYPE_WEB_PAGE = 0; // web

    protected RecommendBannerData(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        picUrl = in.readString();
        clickUrl = in.readString();
    }

    public RecommendBannerData() {
    }

    public static final Creator<RecommendBannerData> CREATOR = new Creator<RecommendBannerData>() {
        @Override
        public RecommendBannerData createFromParcel(Parcel in) {
            return new RecommendBannerData(in);
        }

        @Override
        public RecommendBannerData[] newArray(int size) {
            return new RecommendBannerData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(picUrl);
        dest.writeString(clickUrl);
    }
}
