/*
 * Response carrying a VoteBook in dataJson; toString prints only that field, through VoteBook's
 * own toString.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class VoteBookResult extends HttpBaseResult {
    public VoteBook dataJson;

    @Override
    public String toString() {
        return "VoteBookResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
