/*
 * Request values for fetching comments on one review, windowed by a start offset and a length.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookReviewCommentParam extends HttpBaseParam {
    public String reviewId;
    public int start;
    public int length;

}
