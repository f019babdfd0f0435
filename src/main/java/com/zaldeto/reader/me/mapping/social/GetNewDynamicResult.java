package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * Whether a followed user posted since the given time.
 */
public class GetNewDynamicResult extends HttpBaseResult {
    public GetNewDynamicWrapper dataJson;
}
