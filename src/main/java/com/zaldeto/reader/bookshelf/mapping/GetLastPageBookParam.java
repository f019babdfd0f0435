/*
 * Request parameters for the books recommended after the book bookId.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetLastPageBookParam extends HttpBaseParam {
    public String bookId;
}
