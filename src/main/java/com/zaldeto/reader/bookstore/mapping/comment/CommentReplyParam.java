/*
 * Request for the replies under one comment, paged by start offset and length, for example start 0
 * and length 10.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class CommentReplyParam extends HttpBaseParam {


    /**
     * commentId :
     * start : 0
     * length : 10
     */

    public String commentId;
    public int start;
    public int length;
}
