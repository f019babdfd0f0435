// Stand-in for AMap search (com.amap.api.services, not served by Maven Central). One place found by a search.
package com.amap.api.services.core;

/**
 * Holds the six values given to its constructor and returns each unchanged from its getter.
 */
public class PoiItem {
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String tel;
    private final String typeDes;
    private final String adName;

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String tel, String typeDes, String adName) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.tel = tel;
        this.typeDes = typeDes;
        this.adName = adName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTel() {
        return tel;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getAdName() {
        return adName;
    }
}
