package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One page of my blacklist.
 */
public class BlackListParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
}
