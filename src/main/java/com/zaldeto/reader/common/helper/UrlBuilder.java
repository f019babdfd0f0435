/*
 * Builds a URL by appending to a prefix a query string made of caller parameters plus the common
 * parameters HttpUtil adds.
 */
package com.zaldeto.reader.common.helper;

import com.zaldeto.baselib.utils.network.http.HttpUtil;
import com.zaldeto.reader.common.config.ServerUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * URL构建.
 *
 */
public class UrlBuilder {
    /**
     * A null map becomes an empty one before HttpUtil.addCommonParams sees it; otherwise the
     * caller's own map is handed in. Pairs follow HashMap iteration order and each ends with "&".
     * For example, prefix "p" with a map holding only a=1 gives "p?a=1&". With no pairs, no "?" is
     * added.
     */
    public static String buildUrl(String prefix, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        HttpUtil.addCommonParams(params);
        StringBuilder builder = new StringBuilder(prefix);
        if (params.size() > 0) {
            builder.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        return builder.toString();
    }

    /**
     * 返回带showPage参数的活动列表URL.
     */
    public static String buildShowPageUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("showPage", "1");
        return buildUrl(ServerUrls.ACTIVITY_LIST_URL, map);
    }
}
