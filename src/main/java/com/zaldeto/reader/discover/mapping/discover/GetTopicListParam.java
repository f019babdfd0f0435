/*
 * Request for one page of topics for a gender, with the page size and current page set by the
 * caller.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetTopicListParam extends HttpBaseParam {

    public int gender;                    // 1表示男，2表示女

    public int pageSize;

    public int currentPage;
}
