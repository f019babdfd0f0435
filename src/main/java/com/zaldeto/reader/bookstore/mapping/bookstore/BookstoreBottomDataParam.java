/*
 * Paged request for the bottom list, giving a page number and a page size.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookstoreBottomDataParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
}
