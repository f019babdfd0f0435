/*
 * A single tag name that can pass through an Android Parcel, for example inside the tag list of
 * DiscoverCategory.
 */
package com.zaldeto.reader.discover.mapping.discover;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryTag implements Parcelable {

    public String tagName;
    public CategoryTag(){

    }

    /**
     * Reads the one string that writeToParcel writes, so both sides must change together if fields
     * are added.
     */
    protected CategoryTag(Parcel in) {
        tagName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagName);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild tags, and DiscoverCategory also uses
     * it directly when reading its tag list.
     */
    public static final Creator<CategoryTag> CREATOR = new Creator<CategoryTag>() {
        @Override
        public CategoryTag createFromParcel(Parcel in) {
            return new CategoryTag(in);
        }

        @Override
        public CategoryTag[] newArray(int size) {
            return new CategoryTag[size];
        }
    };
}
