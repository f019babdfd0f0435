/*
 * Sync answer whose dataJson is already a typed list of GetBookshelf entries.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

/**
 * 同步书架的返回：服务器上该用户书架的全部书籍
 */
public class GetBookshelfResult extends HttpBaseResult {
    public List<GetBookshelf> dataJson;
}
