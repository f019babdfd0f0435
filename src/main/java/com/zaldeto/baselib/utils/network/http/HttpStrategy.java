/*
 * Declares the Strategy contract that a connection implementation fulfils: connect opens the
 * request with its params, headers and timeout, the getters read the response code, headers,
 * content details and body streams, and disconnect releases it.
 */
package com.zaldeto.baselib.utils.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The connection strategies (OkHttpStrategy, HttpUrlConnectionStrategy) share this interface.
 */
public class HttpStrategy {

    public interface Strategy {
        void connect(String url, String method, Map<String, String> params,
                Map<String, String> headers, int timeout) throws IOException;

        int getResponseCode();

        boolean isSuccessful();

        String getContentEncoding();

        InputStream getInputStream();

        InputStream getErrorStream();

        String getContentType();

        long getContentLength();

        Map<String, List<String>> getHeaderFields();

        void disconnect();
    }
}
