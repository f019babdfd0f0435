/*
 * Response type for calls that return no payload; dataJson is kept as a string and printed by
 * toString.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class CommonNoDataResult extends HttpBaseResult {

    public String dataJson; // 空

    @Override
    public String toString() {
        return "{" +
                "dataJson='" + dataJson + '\'' +
                '}';
    }
}
