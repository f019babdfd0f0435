/*
 * Request parameter that names the single comment to fetch in detail.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class CommentDetailParam extends HttpBaseParam {

    public String commentId;
}
