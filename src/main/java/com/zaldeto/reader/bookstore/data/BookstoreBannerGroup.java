/*
 * Groups a list of bookstore banners with an integer type; holds data only.
 */
package com.zaldeto.reader.bookstore.data;

import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;

import java.util.List;

/**
 * 书城中轮播图的数据结构
 */
public class BookstoreBannerGroup {

    public int type;

    public List<BookstoreBanner> banners;
}
