/*
 * Bookshelf entry type that adds a title, a style value, a special id and a sort position to
 * BaseBook. It overrides no Parcel methods, so only BaseBook's two values go into a Parcel, and
 * unparceling gives a BaseBook.
 */
package com.zaldeto.reader.bookshelf.bean;

public class SpecialRecord extends BaseBook {
    public static final int SPECIAL_RECORD_ID = 10000001;

    private String title;
    private int style;
    private int specialId;

    private int sortIndex;

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public int getSpecialId() {
        return specialId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
