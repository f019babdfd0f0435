/*
 * Response holding the like list in dataJson; toString prints the wrap, which in turn prints each
 * PraiseUserData.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class PraiseUserListResult extends HttpBaseResult {

    public PraiseUserListWrap dataJson;

    @Override
    public String toString() {
        return "PraiseUserListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
