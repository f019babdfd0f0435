/*
 * Payload of RecommendBannerResult, holding the banners in list.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import java.util.List;

public class RecommendBannerListWrap {

    public List<RecommendBannerData> list;
}
