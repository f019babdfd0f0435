package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 加入书架的请求参数
 */
public class AddBookshelfParam extends HttpBaseParam {
    /** 书籍ID */
    public String bookId;
}
