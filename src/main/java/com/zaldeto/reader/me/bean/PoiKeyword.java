package com.zaldeto.reader.me.bean;

import android.text.TextUtils;

/**
 * A place found by a keyword search: coordinates as strings, its name, address snippet, phone,
 * type and district.
 */
public class PoiKeyword {

    private final String latitude;
    private final String longitude;
    private final String name;
    private final String snippet;
    private final String tel;
    private final String typeDes;
    private final String adName;

    public PoiKeyword(String latitude, String longitude, String name, String snippet, String tel,
                      String typeDes, String adName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.snippet = snippet;
        this.tel = tel;
        this.typeDes = typeDes;
        this.adName = adName;
    }

    /**
     * The place's name, the list's main line.
     */
    public String getContent() {
        return name;
    }

    /**
     * District and address snippet, the list's second line.
     */
    public String getDetailAddress() {
        return (TextUtils.isEmpty(adName) ? "" : adName) + (TextUtils.isEmpty(snippet) ? "" : snippet);
    }

    /**
     * The text handed back to the publish screen as the chosen location.
     */
    public String getLocationText() {
        return name;
    }
}
