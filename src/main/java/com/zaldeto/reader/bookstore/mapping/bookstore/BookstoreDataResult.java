/*
 * Response wrapper whose dataJson holds banners and recommendation sections.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookstoreDataResult extends HttpBaseResult {
    public BookstoreDataWrap dataJson;
}
