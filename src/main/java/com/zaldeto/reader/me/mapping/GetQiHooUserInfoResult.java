/*
 * Response envelope mapping dataJson to GetQiHooUserInfo. toString nests the payload's string, or
 * prints null when dataJson is missing.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetQiHooUserInfoResult extends HttpBaseResult {
    public GetQiHooUserInfo dataJson;

    @Override
    public String toString() {
        return "GetQiHooUserInfoResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
