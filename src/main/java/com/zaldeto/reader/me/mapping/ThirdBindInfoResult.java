/*
 * Response listing the account's outside bindings, one ThirdBindInfo per bound platform, in
 * dataJson.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class ThirdBindInfoResult extends HttpBaseResult {

    public List<ThirdBindInfo> dataJson;

    @Override
    public String toString() {
        return "ThirdBindInfoResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
