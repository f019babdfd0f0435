/*
 * Request for hot search keywords; it adds no fields to HttpBaseParam.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class HotSearchParam extends HttpBaseParam {

}
