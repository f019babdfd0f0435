/*
 * Carries the filters and paging for a category book request. The static constants give the
 * allowed values for order, words, isFree, clazz and bookStatus, and callers set the matching
 * public fields before sending.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class CategoryBookParam extends HttpBaseParam {

    public static final int ORDER_POPULARITY = 1;         //按人气降序

    public static final int ORDER_LATEST = 2;             //按创建时间降序

    public static final int ORDER_WORDS = 3;//按字数降序

    public static final String WORDS_0_30 = "0-30";//0-30万字

    public static final String WORDS_30_100 = "30-100";//30-100万字

    public static final String WORDS_100 = "100";         // 100万字以上

    public static final int ISFREE_CHARGE = 0;// 付费

    public static final int ISFREE_FREE = 1;// 免费


    public static final int CLAZZ_MALE=1;

    public static final int CLAZZ_FEMALE=2;



    public static final int BOOK_STATUS_SERIAL = 1;     // 连载中

    public static final int BOOK_STATUS_FINISH = 2;     // 已完结

    public int currentPage;

    public int pageSize;

    public String catId;
    public int order;
    /**
     * Takes one of the WORDS_ strings, which give a range in units of ten thousand characters,
     * rather than a number.
     */
    public String words;
    public int clazz;
    /**
     * bookStatus and isFree are boxed, so they start as null, while the int fields start at 0.
     */
    public Integer bookStatus;

    public String tag;

    public Integer isFree;
}
