/*
 * Response envelope mapping dataJson to a GetTimeLimitedWrapper.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetTimeLimitedResult extends HttpBaseResult {
    public GetTimeLimitedWrapper dataJson;
}
