/*
 * Request parameters for one page of a book's comments: start is the offset and length the page
 * size.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookCommentParam extends HttpBaseParam {

    /**
     * bookId : 2825737
     * start : 0
     * length : 5
     */

    public String bookId;
    public int start;
    public int length;
}
