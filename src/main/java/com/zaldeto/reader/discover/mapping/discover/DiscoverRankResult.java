/*
 * Response whose dataJson holds the rank entries, split into man and woman lists.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class DiscoverRankResult extends HttpBaseResult {
    public DiscoverRankWrap dataJson;
}
