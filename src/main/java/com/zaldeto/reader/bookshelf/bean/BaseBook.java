/*
 * Base bookshelf item that holds a name, two dates and a selection flag, and makes them
 * Parcelable. Only bookName and selected are written to and read from a Parcel, in that order.
 * latestReadDate and modDate therefore come back null on a rebuilt copy. NovelRecord calls
 * super(in) and super.writeToParcel before its own fields, so these two values lead its Parcel
 * data.
 */
package com.zaldeto.reader.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BaseBook implements Parcelable {
    /**书名*/
    private String bookName;
    /**最后阅读时间*/
    private Date latestReadDate;
    /**最后修改时间*/
    private Date modDate;

    private boolean selected;

    public BaseBook() {
        super();
    }

    /**
     * Reads the string, then the byte, in the same order writeToParcel writes them. A change to
     * one side must be made to the other.
     */
    protected BaseBook(Parcel in) {
        bookName = in.readString();
        selected = in.readByte() != 0;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public Date getLatestReadDate() {
        return latestReadDate;
    }

    public void setLatestReadDate(Date latestReadDate) {
        this.latestReadDate = latestReadDate;
    }

    public Date getModDate() {
        return modDate;
    }

    public void setModDate(Date modDate) {
        this.modDate = modDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookName);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Raw Creator whose two overrides forward to createBook and newBookArray. A Parcel read
     * through this CREATOR always yields a plain BaseBook.
     */
    public static final Parcelable.Creator<BaseBook> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return this.createBook(in);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newBookArray(size);
        }

        public BaseBook createBook(Parcel in) {
            return new BaseBook(in);
        }

        public BaseBook[] newBookArray(int size) {
            return new BaseBook[size];
        }
    };
}
