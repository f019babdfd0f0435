/*
 * Response to a verification-code request for email binding; dataJson is a plain string, which
 * toString prints in quotes.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BindEmailGetVerifyCodeResult extends HttpBaseResult {
    public String dataJson;

    @Override
    public String toString() {
        return "BindEmailGetVerifyCodeResult{" +
                "dataJson='" + dataJson + '\'' +
                '}';
    }
}
