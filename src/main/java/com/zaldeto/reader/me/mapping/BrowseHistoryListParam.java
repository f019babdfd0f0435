/*
 * Request for one page of browse history by page number and size.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BrowseHistoryListParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
}
