/*
 * Response whose dataJson is a plain list of suggestion strings, with no wrapper.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class SearchAssociateResult extends HttpBaseResult {

    public List<String> dataJson;
}
