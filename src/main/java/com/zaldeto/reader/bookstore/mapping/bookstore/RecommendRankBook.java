/*
 * One book row in a ranking. Its status and charge constants match RecommendBookData's numbers,
 * but it has no -1 invalid charge type.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

public class RecommendRankBook {

    public static final int STATUS_SERIAL = 1;
    public static final int STATUS_FINISH = 2;

    public static final int CHARGE_TYPE_FREE = 0;
    public static final int CHARGE_TYPE_CHAPTER = 1;
    public static final int CHARGE_TYPE_WHOLE_BOOK = 2;
    public static final int CHARGE_TYPE_MONTHLY_PAYMENT = 3;

    public String id;
    public String nid;
    public String name;
    public String coverUrl;
    public String sCoverUrl;
    public String authorName;
    /**
     * A fractional double, with scoreCount kept beside it as a separate int.
     */
    public double score;
    public String words;
    public int scoreCount;
    public int fateCollection;
    public String descr;
    public String link;

    public int comUser;
    /**
     * A plain int with typeName as its text, and no constants here name its values.
     */
    public int type;

    public String typeName;
}
