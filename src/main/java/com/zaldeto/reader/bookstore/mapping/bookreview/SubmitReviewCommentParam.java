/*
 * Request values for posting comment text, tied to a book, a review and a target comment id.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class SubmitReviewCommentParam extends HttpBaseParam {
    public String content;
    public String bookId;
    public String toCommentId;
    public String reviewId;

}
