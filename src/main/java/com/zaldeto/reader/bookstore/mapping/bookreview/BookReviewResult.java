/*
 * Response wrapper whose dataJson holds a page of reviews and a total.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookReviewResult extends HttpBaseResult {
    public BookReviewWrap dataJson;
}
