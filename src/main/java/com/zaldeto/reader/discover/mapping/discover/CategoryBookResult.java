/*
 * Response for a category book request, whose dataJson holds one page of books and the page total.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class CategoryBookResult extends HttpBaseResult {
    public CategoryBookWrap dataJson;
}
