package com.zaldeto.baselib.utils.network.http.callback;

import com.zaldeto.baselib.utils.network.http.HttpRequest;

import java.util.Map;

/**
 * Receives the outcome of a request from HttpExecutor. retCode: 0 success (response is the
 * parsed object, or null when it could not be parsed), 4 network unavailable, 1 failure
 * (response is the error text).
 */
public interface HttpCallback {
    void onResult(String url, int retCode, Object response, int httpCode, HttpRequest request,
            Map<String, String> headers);
}
