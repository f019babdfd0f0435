/*
 * Response whose dataJson is the list of rank list entries; toString prints the list, each entry
 * through RankListData's own toString.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class RankListResult extends HttpBaseResult {
    public List<RankListData> dataJson;

    @Override
    public String toString() {
        return "RankListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
