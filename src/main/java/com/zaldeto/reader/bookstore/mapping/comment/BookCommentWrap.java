/*
 * Payload of BookCommentResult: author id, total count and one comment page.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import java.util.List;

public class BookCommentWrap {

    public String authorQid;
    public int total;
    public List<BookComment> list;
}
