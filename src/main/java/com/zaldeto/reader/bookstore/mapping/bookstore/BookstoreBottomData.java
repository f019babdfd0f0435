/*
 * One item of the bookstore's bottom list, flattened into strings, counters and two lists.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;

import java.util.List;

public class BookstoreBottomData {

    public String contentId;
    public String title;
    public int contentType;
    public String content;
    public String words;
    public String catId;
    public String catName;
    public String describe;
    public String authorName;
    public String reviewerName;
    public String reviewContent;
    public String reviewerPhoto;
    /**
     * A plain string here, whereas RecommendBookData holds commendReason as a list of
     * RecommendReason objects.
     */
    public String commendReason;
    /**
     * A list, so one item can carry several logo addresses.
     */
    public List<String> logoUrl;
    public List<BookTagBean> tagList;
    public String profilePhoto;
    public int collectCount;
    public int totalClick;
    /**
     * A numeric long, unlike the string-typed times in BookstoreBanner.
     */
    public long currentTime;
    public int display;
    public int status;
}
