// Stand-in for AMap search (com.amap.api.services, not served by Maven Central). The places found for one query.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.Collections;
import java.util.List;

public class PoiResult {
    private final PoiSearch.Query query;
    private final List<PoiItem> pois;

    PoiResult(PoiSearch.Query query, List<PoiItem> pois) {
        this.query = query;
        this.pois = pois;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public List<String> getSearchSuggestionCitys() {
        return Collections.emptyList();
    }
}
