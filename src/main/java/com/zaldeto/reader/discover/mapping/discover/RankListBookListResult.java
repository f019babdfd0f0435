/*
 * Response whose dataJson holds one page of rank or topic books; toString nests the page's own
 * toString, which prints each book.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RankListBookListResult extends HttpBaseResult {
    public RankListBookListData dataJson;

    @Override
    public String toString() {
        return "RankListBookListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
