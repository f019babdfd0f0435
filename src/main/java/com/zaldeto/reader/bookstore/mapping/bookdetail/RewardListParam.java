/*
 * Paged request for a book's reward records, giving bookId, pageSize and currentPage.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 打赏明细
 */

public class RewardListParam extends HttpBaseParam {

    public String bookId;
    public int pageSize;
    public int currentPage;

}
