/*
 * Shelf recommendation answer whose dataJson is already a typed list of BookIntroduction entries.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;

import java.util.List;

/**
 * 书架推荐的返回：要放进书架的书
 */
public class LoadBookShelfRecommendResult extends HttpBaseResult {
    public List<BookIntroduction> dataJson;
}
