/*
 * Response whose dataJson is a list of module groups, each an inner list of DiscoverModuleData
 * entries; toString prints the nested lists as they stand.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class DiscoverModuleResult extends HttpBaseResult {
    public List<List<DiscoverModuleData>> dataJson;

    @Override
    public String toString() {
        return "DiscoverModuleResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
