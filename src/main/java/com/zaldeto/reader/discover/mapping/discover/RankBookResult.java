/*
 * Response whose dataJson holds one rank's book list together with that rank's name and type.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RankBookResult extends HttpBaseResult {
    public RankBookWrap dataJson;
}
