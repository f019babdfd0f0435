/*
 * Response whose dataJson lists the top-level category groups, each a DiscoverCategoryWrap that
 * holds its child categories.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class DiscoverCategoryResult extends HttpBaseResult {
    public List<DiscoverCategoryWrap> dataJson;
}
