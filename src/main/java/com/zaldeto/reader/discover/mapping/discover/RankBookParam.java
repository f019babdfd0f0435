/*
 * Request for the books of one rank list, chosen by the string id.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RankBookParam extends HttpBaseParam {
    public String id; // 排行榜 id
}
