package com.zaldeto.baselib.utils.network.http.mapping;

/**
 * Base of every request body. The common parameters (appKey, u, s, sign ...) are added by
 * HttpUtil when the request is sent, so a bare HttpBaseParam carries only those.
 */
public class HttpBaseParam {

    @Override
    public String toString() {
        return "{}";
    }
}
