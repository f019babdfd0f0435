package com.zaldeto.reader.me.bean;

import android.text.TextUtils;

/**
 * A place found by a keyword search, as the place list shows it: its name, district and address
 * snippet (the search also hands over coordinates, phone and type, which nothing shows).
 */
public class PoiKeyword {

    private final String name;
    private final String snippet;
    private final String adName;

    public PoiKeyword(String latitude, String longitude, String name, String snippet, String tel,
                      String typeDes, String adName) {
        this.name = name;
        this.snippet = snippet;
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
