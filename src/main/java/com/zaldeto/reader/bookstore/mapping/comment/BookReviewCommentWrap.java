/*
 * Payload of BookReviewCommentResult: author id, total count and one review page.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import java.util.List;

public class BookReviewCommentWrap {

    public String authorQid;
    public int total;
    public List<BookReviewComment> list;
}
