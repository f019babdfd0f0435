/*
 * Response carrying the banner list wrapped in dataJson.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RecommendBannerResult extends HttpBaseResult {

    public RecommendBannerListWrap dataJson;
}
