/*
 * Response wrapper: dataJson carries the parsed GetUserLevelInfo alongside whatever HttpBaseResult
 * provides.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetUserLevelInfoResult extends HttpBaseResult {

    public GetUserLevelInfo dataJson;

    @Override
    public String toString() {
        return "GetUserLevelInfoResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
