/*
 * Response wrapper whose dataJson carries the PushData with the push type.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class PushDataResult extends HttpBaseResult {
    public PushData dataJson;

    @Override
    public String toString() {
        return "PushDataResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
