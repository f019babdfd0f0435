/*
 * A top-level category group that holds a list of DiscoverCategory children and can pass through
 * an Android Parcel. Its id is an int and it has no tag list, unlike DiscoverCategory. The two
 * parcel layouts therefore differ and can't stand in for each other.
 */
package com.zaldeto.reader.discover.mapping.discover;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DiscoverCategoryWrap implements Parcelable {
    //"items":[
    //          {"count":0,"categoryName":"言情小说","id":"75","iconPath":"/group1/M00/00/0D/H50AAFoUXIiAK9xqAAAFyRcziI0994.png","parentId":"0","items":null},
    //          {"count":0,"categoryName":"都市小说","id":"76","iconPath":"/group1/M00/00/0D/H50AAFoUXIiAP7XJAAAS_DXWV-4423.png","parentId":"0","items":null}
    //         ]
    public int id;
    public String categoryName;
    public String iconPath;
    public String parentId;
    public int count;
    public ArrayList<DiscoverCategory> items;

    /**
     * Reads in the order writeToParcel writes: id as an int, three strings, count, then the
     * children. Reordering either side misreads every field after the change.
     */
    protected DiscoverCategoryWrap(Parcel in) {
        id = in.readInt();
        categoryName = in.readString();
        iconPath = in.readString();
        parentId = in.readString();
        count = in.readInt();
        // createTypedArrayList returns an ArrayList, which matches the declared field type; a list
        // written as null comes back as null.
        items = in.createTypedArrayList(DiscoverCategory.CREATOR);
    }

    public DiscoverCategoryWrap(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(categoryName);
        dest.writeString(iconPath);
        dest.writeString(parentId);
        dest.writeInt(count);
        dest.writeTypedList(items);
    }

    public static final Creator<DiscoverCategoryWrap> CREATOR = new Creator<DiscoverCategoryWrap>() {
        @Override
        public DiscoverCategoryWrap createFromParcel(Parcel in) {
            return new DiscoverCategoryWrap(in);
        }

        @Override
        public DiscoverCategoryWrap[] newArray(int size) {
            return new DiscoverCategoryWrap[size];
        }
    };
}
