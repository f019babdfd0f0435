/*
 * Request value naming the single review whose detail is fetched.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookReviewDetailParam extends HttpBaseParam {
    public String reviewId;
}
