/*
 * Response envelope mapping dataJson to GetSignInInfo. That class does not override toString, so
 * it prints in the default Object form.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetSignInInfoResult extends HttpBaseResult {
    public GetSignInInfo dataJson;

    @Override
    public String toString() {
        return "GetSignInInfoResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
