/*
 * Response for hot searches; dataJson holds the grouped keyword lists.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class HotSearchResult extends HttpBaseResult {

    public HotSearchWrap dataJson;
}
