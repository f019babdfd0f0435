package com.zaldeto.baselib.utils.network;

import java.util.Map;

/**
 * Moves a URL's query parameters into a request's params map.
 */
public class UrlHelper {

    /**
     * @return the URL without its query string; each name=value pair of the query is put in params
     */
    public static String processUrl(String url, Map<String, String> params) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return url;
        }
        for (String pair : url.substring(index + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return url.substring(0, index);
    }
}
