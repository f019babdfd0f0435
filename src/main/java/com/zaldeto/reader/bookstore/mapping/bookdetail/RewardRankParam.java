/*
 * Request fields for a book's reward ranking, paged by page and count.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RewardRankParam extends HttpBaseParam {
    public String bookId;
    public int page;
    public int count;
}
