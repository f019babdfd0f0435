/*
 * Response for a review page; dataJson holds the total and review list.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookReviewCommentResult extends HttpBaseResult {

    public BookReviewCommentWrap dataJson;
}
