/*
 * Carries one book's detail record, which BookIntroductionResult delivers as dataJson, and passes
 * it between Android components as a Parcelable. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so the two must always change together. freeInfo,
 * recommendReasons and tagList are not part of that stream, so a copy rebuilt from a Parcel holds
 * null for them.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;

import java.util.List;

/**
 * 书籍信息ben
 */

public class BookIntroduction implements Parcelable {
    /**
     * Codes for chargeType, 0 to 3; a value outside these matches none of the four constants.
     */
    public final static int CHARGE_TYPE_FREE = 0;
    public final static int CHARGE_TYPE_CHAPTER = 1;//按章
    public final static int CHARGE_TYPE_WHOLE_BOOK = 2;
    public final static int CHARGE_TYPE_MONTHLY_PAYMENT = 3;
    /**
     * Codes for status: 1 while the book is still being serialised, 2 once it is finished.
     */
    public final static int STATUS_SERIAL = 1;           //连载中
    public final static int STATUS_FINISH = 2;

    /**
     * Android looks this static field up by the name CREATOR when unparcelling; createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<BookIntroduction> CREATOR = new Creator<BookIntroduction>() {
        @Override
        public BookIntroduction createFromParcel(Parcel in) {
            return new BookIntroduction(in);
        }

        @Override
        public BookIntroduction[] newArray(int size) {
            return new BookIntroduction[size];
        }
    };


    public String id;
    public String name;
    public String authorName;
    public String source;
    public String catId;
    public String categoryName;
    public int totalClick;
    public String profilePhoto;
    public String descr;
    public String coverUrl;
    public double price;
    public int chargeType;
    public int wordCount;
    public String words;
    public double score;
    public boolean hasScore;
    public int status;   //1== 连载  2 完结
    public int chapterNum;
    public String upChapter;
    public String chapterName;
    public long bookUpdateTime;
    public String firstChapterId;
    public String firstChapterName;
    public String topCategoryName;
    public FreeInfo freeInfo;
    public int clazz = 0;
    public List<RecommendReason> recommendReasons;
    public List<BookTagBean> tagList;

    public int suggestTkNum;//推荐月票数
    public int monthTkNum;//月票数

    public int rewardTimes;//打赏次数


    /**
     * Each read must match writeToParcel in position and type; one read out of step misreads every
     * later field.
     */
    protected BookIntroduction(Parcel in) {
        id = in.readString();
        name = in.readString();
        authorName = in.readString();
        source = in.readString();
        catId = in.readString();
        categoryName = in.readString();
        totalClick = in.readInt();
        profilePhoto = in.readString();
        descr = in.readString();
        coverUrl = in.readString();
        price = in.readDouble();
        chargeType = in.readInt();
        wordCount = in.readInt();
        words = in.readString();
        score = in.readDouble();
        // hasScore travels as one byte, and any non-zero byte reads back as true.
        hasScore = in.readByte() != 0;
        status = in.readInt();
        chapterNum = in.readInt();
        upChapter = in.readString();
        chapterName = in.readString();
        bookUpdateTime = in.readLong();
        firstChapterId = in.readString();
        firstChapterName = in.readString();
        topCategoryName = in.readString();
        clazz = in.readInt();
        suggestTkNum = in.readInt();
        monthTkNum = in.readInt();
        rewardTimes = in.readInt();
    }

    /**
     * Leaves every field at its Java default of null, 0 or false, apart from clazz, which starts
     * at 0 explicitly.
     */
    public BookIntroduction() {

    }

    @Override
    public int describeContents() {
        // 0 means the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(authorName);
        dest.writeString(source);
        dest.writeString(catId);
        dest.writeString(categoryName);
        dest.writeInt(totalClick);
        dest.writeString(profilePhoto);
        dest.writeString(descr);
        dest.writeString(coverUrl);
        dest.writeDouble(price);
        dest.writeInt(chargeType);
        dest.writeInt(wordCount);
        dest.writeString(words);
        dest.writeDouble(score);
        // true is written as 1 and false as 0, matching the != 0 test in the Parcel constructor.
        dest.writeByte((byte) (hasScore ? 1 : 0));
        dest.writeInt(status);
        dest.writeInt(chapterNum);
        dest.writeString(upChapter);
        dest.writeString(chapterName);
        dest.writeLong(bookUpdateTime);
        dest.writeString(firstChapterId);
        dest.writeString(firstChapterName);
        dest.writeString(topCategoryName);
        dest.writeInt(clazz);
        dest.writeInt(suggestTkNum);
        dest.writeInt(monthTkNum);
        dest.writeInt(rewardTimes);
    }
}
