/*
 * Response for a comment page; dataJson holds the total and comments.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookCommentResult extends HttpBaseResult {

    public BookCommentWrap dataJson;
}
