/*
 * One book inside a recommendation section. Named int constants give the values of its
 * describeType, level, status and chargeType fields.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;

import java.util.List;

public class RecommendBookData {

    public static final int DESCRIBE_TYPE_DEFAULT = 0;
    public static final int DESCRIBE_TYPE_JURY_RECOMMEND = 1;
    public static final int DESCRIBE_TYPE_EDITOR_RECOMMEND = 2;

    public static final int BOOK_LEVEL_ONE = 1;
    public static final int BOOK_LEVEL_TWO = 2;
    public static final int BOOK_LEVEL_THREE = 3;

    public static final int STATUS_SERIAL = 1;
    public static final int STATUS_FINISH = 2;

    /**
     * At -1, INVALID sits outside the 0 to 3 range of the real charge types, and
     * RecommendRankBook's copy of these values has no such entry.
     */
    public static final int CHARGE_TYPE_INVALID = -1;
    public static final int CHARGE_TYPE_FREE = 0;
    public static final int CHARGE_TYPE_CHAPTER = 1;
    public static final int CHARGE_TYPE_WHOLE_BOOK = 2;
    public static final int CHARGE_TYPE_MONTHLY_PAYMENT = 3;

    public String contentId;
    public int describeType;
    public int level;
    public int status;
    public int totalClick;
    public String words;
    public String title;
    public String describe;
    public String coverUrl;
    public String catId;
    public String catName;
    public String authorName;
    /**
     * These reasons are RecommendReason objects, not the plain string that BookstoreBottomData
     * uses under a similar name.
     */
    public List<RecommendReason> commendReason;
    public int collectCount;
    public String profilePhoto;
    public List<BookTagBean> tagList;
    public SubjectTag subject;
    public FreeInfo freeInfo;
    /**
     * RecommendData declares the same numbers as its own separate constants, so the two sets are
     * not linked.
     */
    public int chargeType;
}
