/*
 * Request parameters for paging through a book's long reviews, continuing after the previous
 * review's id and last creation time.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class AllBookReviewCommentParam extends HttpBaseParam {
    //书籍Qid
    public String bookId;
    //上次长评Id
    public String excludeId;
    //上次长评最后评论时间
    public long lastCreateTime;
    //分页大小
    public long length;
}
