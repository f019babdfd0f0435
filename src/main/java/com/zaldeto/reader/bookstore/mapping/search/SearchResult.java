/*
 * Response for a search; dataJson holds the paged hits.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class SearchResult extends HttpBaseResult {

    public SearchDataWrap dataJson;
}
