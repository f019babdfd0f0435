/*
 * Top-level bookstore payload holding banners and recommendation sections.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import java.util.List;

public class BookstoreDataWrap {
    public List<BookstoreBanner> advertList;
    /**
     * Same name as BookstoreBottomWrap.commendPage, but here it is a list of sections, not a page
     * object.
     */
    public List<RecommendData> commendPage;
}
