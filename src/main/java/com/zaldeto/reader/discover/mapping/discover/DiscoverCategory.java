/*
 * A category node that may hold child categories and tags, and that can pass through an Android
 * Parcel. The protected constructor reads the fields in the exact order writeToParcel writes them,
 * so the two must change together. items nests DiscoverCategory recursively, so each child carries
 * its own items and tags.
 */
package com.zaldeto.reader.discover.mapping.discover;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DiscoverCategory implements Parcelable {
    //"items":[
    //          {"count":0,"categoryName":"言情小说","id":"75","iconPath":"/group1/M00/00/0D/H50AAFoUXIiAK9xqAAAFyRcziI0994.png","parentId":"0","items":null},
    //          {"count":0,"categoryName":"都市小说","id":"76","iconPath":"/group1/M00/00/0D/H50AAFoUXIiAP7XJAAAS_DXWV-4423.png","parentId":"0","items":null}
    //         ]
    public String id;
    public String categoryName;
    public String iconPath;
    public String parentId;
    public int count;
    public List<DiscoverCategory> items;
    public List<CategoryTag> tags;

    protected DiscoverCategory(Parcel in) {
        id = in.readString();
        categoryName = in.readString();
        iconPath = in.readString();
        parentId = in.readString();
        count = in.readInt();
        // Uses this class's own CREATOR, so nested children are rebuilt recursively; a list
        // written as null comes back as null rather than empty.
        items = in.createTypedArrayList(CREATOR);
        tags = in.createTypedArrayList(CategoryTag.CREATOR);
    }

    /**
     * Leaves every field at its default value, for code that fills the fields one by one.
     */
    public DiscoverCategory(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(categoryName);
        dest.writeString(iconPath);
        dest.writeString(parentId);
        dest.writeInt(count);
        // writeTypedList writes each element through that element's own writeToParcel, so items
        // and tags must be read back in this same order with the matching CREATORs.
        dest.writeTypedList(items);
        dest.writeTypedList(tags);
    }

    public static final Creator<DiscoverCategory> CREATOR = new Creator<DiscoverCategory>() {
        @Override
        public DiscoverCategory createFromParcel(Parcel in) {
            return new DiscoverCategory(in);
        }

        @Override
        public DiscoverCategory[] newArray(int size) {
            return new DiscoverCategory[size];
        }
    };
}
