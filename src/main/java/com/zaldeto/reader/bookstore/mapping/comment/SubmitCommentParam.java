/*
 * Request body for posting text to a book or chapter; _cs picks the kind as the comment below
 * lists, and toCommentId names a comment being replied to.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class SubmitCommentParam extends HttpBaseParam {

    //0：长评， 1：短评， 2：回复
    public int _cs;
    public String content;
    public String bookId;
    public String chapterId;
    public String _ci;
    public String toCommentId;
}
