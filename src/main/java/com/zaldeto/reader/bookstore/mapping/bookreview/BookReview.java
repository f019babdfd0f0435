/*
 * Holds one book review and lets it move between Android components as a Parcelable. CREATOR
 * rebuilds it through the protected constructor, which must read values in exactly the order
 * writeToParcel writes them.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import android.os.Parcel;
import android.os.Parcelable;

public class BookReview implements Parcelable {
    public String review_id;
    public String user_id;
    public String nick_name;
    public String avatar_url;
    public long modify_time;
    public String content;
    public int is_like;
    public double score;
    public int likes;
    public int commentCount;
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel always has this true from the
     * initializer, whatever the sender held.
     */
    public boolean isEnableReply = true;

    public BookReview() {

    }

    /**
     * Reads in write order: four strings, modify_time, content, then score, commentCount, likes,
     * is_like. This is not declaration order, and swapping two int reads would silently exchange
     * their values.
     */
    protected BookReview(Parcel in) {
        review_id = in.readString();
        user_id = in.readString();
        nick_name = in.readString();
        avatar_url = in.readString();
        modify_time = in.readLong();
        content = in.readString();
        score = in.readDouble();
        commentCount = in.readInt();
        likes = in.readInt();
        is_like = in.readInt();

    }

    public static final Creator<BookReview> CREATOR = new Creator<BookReview>() {
        @Override
        public BookReview createFromParcel(Parcel in) {
            return new BookReview(in);
        }

        @Override
        public BookReview[] newArray(int size) {
            return new BookReview[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, and this order is the contract the Parcel constructor depends
     * on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(review_id);
        parcel.writeString(user_id);
        parcel.writeString(nick_name);
        parcel.writeString(avatar_url);
        parcel.writeLong(modify_time);
        parcel.writeString(content);
        parcel.writeDouble(score);
        parcel.writeInt(commentCount);
        parcel.writeInt(likes);
        parcel.writeInt(is_like);
    }
}
