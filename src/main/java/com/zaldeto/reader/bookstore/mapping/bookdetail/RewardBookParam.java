/*
 * Request fields bookId and ballot, plus _ci and _cs, on top of HttpBaseParam.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 打赏书籍
 */

public class RewardBookParam extends HttpBaseParam {
    public String bookId;
    public int ballot;
    public String _ci;
    public int _cs;
}
