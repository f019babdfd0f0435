/*
 * Response whose dataJson holds one page of topics. toString nests the page object, which defines
 * no toString of its own and so prints its default form.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class TopicListResult extends HttpBaseResult {
    public TopicListData dataJson;

    @Override
    public String toString() {
        return "TopicListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
