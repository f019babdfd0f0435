/*
 * Response wrapper whose dataJson payload holds one review detail along with its book.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookReviewDetailResult extends HttpBaseResult {
    public BookReviewDetailWrap dataJson;
}
