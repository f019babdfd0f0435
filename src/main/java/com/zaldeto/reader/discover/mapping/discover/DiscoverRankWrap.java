/*
 * Groups rank entries into separate man and woman lists, next to a list of strings named type_def.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class DiscoverRankWrap extends HttpBaseResult {
    public List<DiscoverRank> man;
    public List<DiscoverRank> woman;
    public List<String> type_def;
}
