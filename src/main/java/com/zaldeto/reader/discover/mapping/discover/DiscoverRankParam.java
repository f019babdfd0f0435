/*
 * Request for the rank overview; it declares no fields beyond those of HttpBaseParam.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class DiscoverRankParam extends HttpBaseParam {
}
