/*
 * Response wrapping one BrowseHistoryListData page in dataJson; toString prints that page for
 * logging.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BrowseHistoryListResult extends HttpBaseResult {
    public BrowseHistoryListData dataJson;

    @Override
    public String toString() {
        return "BrowseHistoryListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
