package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * A page of my blacklist.
 */
public class BlackListResult extends HttpBaseResult {
    public BlackListWrapper dataJson;
}
