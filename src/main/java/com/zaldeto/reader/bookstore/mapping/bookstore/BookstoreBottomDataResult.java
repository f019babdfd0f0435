/*
 * Response wrapper whose dataJson nests the page one level deeper, under commendPage.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookstoreBottomDataResult extends HttpBaseResult {
    public BookstoreBottomWrap dataJson;
}
