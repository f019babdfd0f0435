package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * 加入书架的返回，只有状态
 */
public class AddBookshelfResult extends HttpBaseResult {
}
