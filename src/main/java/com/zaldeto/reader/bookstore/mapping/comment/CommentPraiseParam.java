/*
 * Request parameter that names one comment by commentId for a like call.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class CommentPraiseParam extends HttpBaseParam {

    public String commentId;
}
