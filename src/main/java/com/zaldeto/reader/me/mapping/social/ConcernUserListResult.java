package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * A page of the users I follow.
 */
public class ConcernUserListResult extends HttpBaseResult {
    public ConcernUserListWrapper dataJson;
}
