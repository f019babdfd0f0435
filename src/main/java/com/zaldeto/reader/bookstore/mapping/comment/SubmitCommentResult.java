/*
 * Response for a comment submission, adding no fields to HttpBaseResult.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class SubmitCommentResult extends HttpBaseResult {
}
