/*
 * Request parameter that names one book review by reviewId for a like call.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookReviewPraiseParam extends HttpBaseParam {

    public String reviewId;
}
