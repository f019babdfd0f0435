/*
 * Response whose dataJson groups related books by category and by author.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RelatedBookResult extends HttpBaseResult {

    public RelatedBookWrap dataJson;
}
