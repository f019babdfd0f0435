/*
 * One page of search hits, with total count, page size and current page.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import java.util.List;

public class SearchDataWrap {

    public int totalCount;
    public int pageSize;
    public int currentPage;
    public List<SearchData> list;
}
