package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * 删除书架书籍的返回，只有状态
 */
public class DeleteBookshelfResult extends HttpBaseResult {
}
