/*
 * IOException carrying the HTTP status code of a failed request; the code is fixed at construction
 * and also forms the exception message, e.g. 503 gives "http request error: 503". getHeaders can
 * return null when no headers were assigned.
 */
package com.zaldeto.baselib.utils.network.http;

import java.io.IOException;
import java.util.Map;

/**
 * 当网络请求失败会抛出此异常
 * 
 */
public class HttpException extends IOException {
    private int code;
    protected Map<String, String> headers;
    /**
     * What the server answered with the failing status (body text under HttpUtil.RESULT_KEY).
     */
    public Map<String, String> result;

    public HttpException(int Code) {
        super("http request error: " + Code);
        code = Code;
    }

    @Override
    public String toString() {
        return "http request error: " + super.getMessage();
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

}
