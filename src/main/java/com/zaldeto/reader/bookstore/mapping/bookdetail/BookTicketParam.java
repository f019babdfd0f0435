/*
 * Request parameters naming one book by bookId, on top of HttpBaseParam.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 获取推荐月票
 */

public class BookTicketParam extends HttpBaseParam {

    public String bookId;

}
