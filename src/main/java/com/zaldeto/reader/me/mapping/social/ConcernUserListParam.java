package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One page of the users I follow.
 */
public class ConcernUserListParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
}
