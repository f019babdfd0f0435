/*
 * Response holding the list of category labels. toString delegates to the list, which prints each
 * label through that label's own toString.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class CategoryLabelListResult extends HttpBaseResult {
    public List<CategoryLabelListData> dataJson;

    @Override
    public String toString() {
        return "CategoryLabelListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
