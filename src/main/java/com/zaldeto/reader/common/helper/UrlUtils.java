/*
 * Pulls pieces out of URL strings by plain string matching. extractHost takes the text between
 * "://" and the next "/". parseQueryParams uses getSegmentAfter to cut off a given protocol and
 * host, then splits the rest into a key-value map. getParamValue reads a single parameter.
 */
package com.zaldeto.reader.common.helper;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    public static final String HOME_TYPE = "home";
    public static final String DETAIL_TYPE = "detail";
    public static final String READER_TYPE = "reader";

    /**
     * 协议（http://, https://）之后的Host.
     */
    public static String extractHost(String url) {
        String lowerUrl = url.trim().toLowerCase();
        String host = "";
        String sep = "://";
        int sepPos = lowerUrl.indexOf(sep);
        if (sepPos >= 0) {
            int startPos = sepPos + sep.length();
            String parsedUrl = lowerUrl.substring(startPos);
            int endPos = parsedUrl.indexOf("/");
            if (endPos >= 0) {
                host = parsedUrl.substring(0, endPos);
            } else {
                host = parsedUrl;
            }
        }

        return host;
    }

    /**
     * 解析URL请求参数到Map中,调用时候需要掌握解析规则.
     */
    public static Map<String, String> parseQueryParams(String url, String protocol, String host) {
        Map<String, String> map = new HashMap<>();
        String newUrl = getSegmentAfter(url, protocol + "://" + host + "/");

        if (newUrl != null) {
            String[] params = newUrl.split("[&]");
            for (String onePair : params) {
                String[] keyValuePair = onePair.split("[=]");
                if (keyValuePair.length > 1) {
                    map.put(keyValuePair[0], keyValuePair[1]);
                } else {
                    // 以键的形式读取,忽略掉值.
                    if (!"".equals(keyValuePair[0])) {
                        map.put(keyValuePair[0], "");
                    }
                }
            }
        }

        return map;
    }

    public static String getSegmentAfter(String url, String beforeSection) {
        String trimUrl = url.trim();
        // split treats beforeSection as a regular expression, and only the piece between its first
        // and second match is returned. Null comes back when the section never matches or nothing
        // follows it.
        String[] params = trimUrl.split(beforeSection);
        return (trimUrl.length() > 1 && params.length > 1 && params[1] != null) ? params[1] : null;
    }

    /**
     * 从URL中获取特定K的V
     */
    public static String getParamValue(String url, String name) {
        String resultValue = "";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
             // 获取查询请参数.
             if (url.contains(name + "=")) {
                 // Takes the text after the last "name=" up to the next "&". For example,
                 // "p?id=5&t=2" with name "id" gives "5". Without a following "&" the rest of the
                 // url is returned.
                 resultValue = url.substring(url.lastIndexOf(name + "=") + name.length() + 1);
                 int endPos = resultValue.indexOf("&");
                 if (endPos > 0) {
                     resultValue = resultValue.substring(0,  endPos);
                 }
             }
        }

        return resultValue;
    }
}
