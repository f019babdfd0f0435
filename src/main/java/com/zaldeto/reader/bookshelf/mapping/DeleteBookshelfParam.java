package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 删除书架书籍的请求参数
 */
public class DeleteBookshelfParam extends HttpBaseParam {
    /** 书籍ID */
    public String bookId;
}
