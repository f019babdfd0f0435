package com.zaldeto.reader.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hit of a search inside a book: the text around it (highlightStart..highlightEnd marks the
 * keyword, end exclusive), the chapter it is in and where it starts (a byte offset in a local file,
 * a character offset in an online chapter).
 */
public class SearchText implements Parcelable {
    public String title;
    public String content;
    public String chapterId;
    public int chapterOffset;
    public int highlightStart;
    public int highlightEnd;

    public SearchText() {
    }

    protected SearchText(Parcel in) {
        title = in.readString();
        content = in.readString();
        chapterId = in.readString();
        chapterOffset = in.readInt();
        highlightStart = in.readInt();
        highlightEnd = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(chapterId);
        dest.writeInt(chapterOffset);
        dest.writeInt(highlightStart);
        dest.writeInt(highlightEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchText> CREATOR = new Creator<SearchText>() {
        @Override
        public SearchText createFromParcel(Parcel in) {
            return new SearchText(in);
        }

        @Override
        public SearchText[] newArray(int size) {
            return new SearchText[size];
        }
    };
}
