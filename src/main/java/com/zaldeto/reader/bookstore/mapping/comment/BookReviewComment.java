/*
 * Book review or comment item, told apart by type, that Android components can pass to each other
 * as a Parcelable. writeToParcel flattens a fixed set of fields, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order. ReplyBean holds one reply's author
 * and text for replyList.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookReviewComment implements Parcelable {

    /**
     * Values for type: 1 marks a book review, 2 a comment.
     */
    public static final int TYPE_BOOK_REVIEW = 1;
    public static final int TYPE_COMMENT = 2;

    public int type;
    public String content;
    public int likes;
    public String id;
    public int replies;
    public long createTime;
    public String userId;
    //书籍Qid
    public String bookId;
    //是否允许回复
    public boolean isEnableReply = true;
    public String chapterId;
    public CommentChapter chapter;
    /** 1=点赞，0=取消 */
    public int isLike;

    public double score;

    public String nickname;
    /** 头像id */
    public String imageid;
    public ArrayList<ReplyBean> replyList;

    public BookReviewComment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; if the two orders differed,
     * each later value would be read from the wrong slot, for example type from the bytes written
     * for id.
     */
    public BookReviewComment(Parcel in) {
        id = in.readString();
        type = in.readInt();
        createTime = in.readLong();
        content = in.readString();
        userId = in.readString();
        nickname = in.readString();
        imageid = in.readString();
        likes = in.readInt();
        replies = in.readInt();
        score = in.readDouble();
        isLike = in.readInt();
        // The class loader lets the parcel recreate the CommentChapter; a null chapter written by
        // writeParcelable comes back as null.
        chapter = in.readParcelable(CommentChapter.class.getClassLoader());
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<BookReviewComment> CREATOR = new Creator<BookReviewComment>() {
        @Override
        public BookReviewComment createFromParcel(Parcel in) {
            return new BookReviewComment(in);
        }

        @Override
        public BookReviewComment[] newArray(int size) {
            return new BookReviewComment[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeLong(createTime);
        dest.writeString(content);
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(imageid);
        dest.writeInt(likes);
        dest.writeInt(replies);
        dest.writeDouble(score);
        dest.writeInt(isLike);
        dest.writeParcelable(chapter, flags);
    }

    public static class ReplyBean {
        public String id;
        public String userId;
        public String nickname;
        public String imageid;
        public String content;
    }
}
