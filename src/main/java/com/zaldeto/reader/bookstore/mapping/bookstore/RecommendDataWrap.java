/*
 * Holds one page of recommendation entries with its page number and page size.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import java.util.List;

public class RecommendDataWrap {
    public int currentPage;
    public int pageSize;
    public List<RecommendData> list;
}
