/*
 * Paged request for the main bookstore data, with a surveyResult string sent alongside.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookstoreDataParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
    public String surveyResult;
}
