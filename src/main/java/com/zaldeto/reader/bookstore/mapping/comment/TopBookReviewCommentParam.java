/*
 * Request parameter that names, by bookId, the book whose top reviews are fetched.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class TopBookReviewCommentParam extends HttpBaseParam {
    //书籍Qid
    public String bookId;
}
