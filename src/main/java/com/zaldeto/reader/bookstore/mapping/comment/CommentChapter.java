/*
 * Holds one chapter title and carries it across Parcel boundaries. The parcel holds only that
 * string: writeToParcel writes it, and the Parcel constructor that CREATOR calls reads it back.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论所引用的章节
 */
public class CommentChapter implements Parcelable {
    public String title;

    public CommentChapter() {
    }

    protected CommentChapter(Parcel in) {
        title = in.readString();
    }

    public static final Creator<CommentChapter> CREATOR = new Creator<CommentChapter>() {
        @Override
        public CommentChapter createFromParcel(Parcel in) {
            return new CommentChapter(in);
        }

        @Override
        public CommentChapter[] newArray(int size) {
            return new CommentChapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }
}
