/*
 * One page of bottom items, with totalCount, currentPage and pageSize kept alongside.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import java.util.List;

public class BookstoreBottomDataWrap {
    public List<BookstoreBottomData> list;
    public int totalCount;
    public int currentPage;
    public int pageSize;
}
