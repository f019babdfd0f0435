/*
 * One attachment in DynamicData.resourceList: thumbnail and full URLs, a time value, width and
 * height. It is Parcelable so it can travel inside its DynamicData entry.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoOrVoiceData implements Parcelable {

    public String thumbUrl;     // 缩略图url
    public String url;
    public int time;
    public int width;
    public int height;

    /**
     * Reads thumbUrl, url, time, width and height in that order, the same order writeToParcel
     * writes them; both sides must change together.
     */
    protected PhotoOrVoiceData(Parcel in) {
        thumbUrl = in.readString();
        url = in.readString();
        time = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public PhotoOrVoiceData() {
    }

    /**
     * DynamicData passes this CREATOR to readTypedList to rebuild each attachment.
     */
    public static final Creator<PhotoOrVoiceData> CREATOR = new Creator<PhotoOrVoiceData>() {
        @Override
        public PhotoOrVoiceData createFromParcel(Parcel in) {
            return new PhotoOrVoiceData(in);
        }

        @Override
        public PhotoOrVoiceData[] newArray(int size) {
            return new PhotoOrVoiceData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbUrl);
        dest.writeString(url);
        dest.writeInt(time);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
