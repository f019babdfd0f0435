/*
 * Request for a chapter's comments, paged by length and the last creation time of the previous
 * page.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class ChapterCommentParam extends HttpBaseParam {

    public String chapterId;
    public int length;
    public long lastCreateTime;
}
