/*
 * Performs one blocking GET or POST with OkHttp and exposes the status, headers and body through
 * the same interface as the HttpURLConnection strategy. connect builds a fresh client with the
 * given timeout, merges default and caller headers, attaches a form body for POST, runs the call
 * synchronously and keeps the Response in a field. Every getter reads that field and falls back to
 * 400, false, null or 0 while it is null. disconnect closes the response and its body, so streams
 * must be read before calling it.
 */
package com.zaldeto.baselib.utils.network.http;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.zaldeto.baselib.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpStrategy implements HttpStrategy.Strategy {

    private static final String TAG = "OkHttpStrategy";

    /**
     * Holds the response of the last completed connect until disconnect. An empty URL or a call
     * that throws leaves the previous value in place.
     */
    private Response response = null;

    @Override
    public void connect(String urlStr, String method, Map<String, String> params, Map<String, String> headers, int timeout) throws IOException {
        if (TextUtils.isEmpty(urlStr)) {
            DebugLog.error(TAG, "connect error: urlStr is null");
            return;
        }

        // Unknown or null methods become POST. The case is not normalised because the later check
        // ignores case, and a request built without a body is sent as GET.
        if (!"GET".equalsIgnoreCase(method) && !"POST".equalsIgnoreCase(method)) {
            DebugLog.error(TAG, "connect error: unknown method");
            method = "POST";
        }

        try {
            if (timeout <= 0) {
                timeout = 10000;
            }

            // A new client is built on every call. The timeout, 10000 ms when zero or negative,
            // applies to both connecting and reading.
            OkHttpClient  client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                                            .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
            Request.Builder request = new Request.Builder();
            request.url(urlStr);

            // Caller headers overwrite a default only when the name matches exactly, because this
            // HashMap is case-sensitive. A null name or value makes Headers.of throw, and the
            // catch below logs and rethrows that.
            Map<String, String> headMap = new HashMap<>();
            headMap.put("Accept", "*/*");
            headMap.put("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
            headMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headMap.put("Connection", "Keep-Alive");
            headMap.put("Charset", "UTF-8");
            if (headers != null && headers.size() > 0) {
                headMap.putAll(headers);
            }
            Headers head = Headers.of(headMap);
            request.headers(head);

            // A POST always carries the form body from buildFormBody, even when params is empty.
            if ("POST".equalsIgnoreCase(method)) {
                RequestBody body = buildFormBody(params);
                if (body != null) {
                    request.post(body);
                } else {
                    DebugLog.error(TAG, "connect error: post method body is null");
                }
            }

            // execute blocks the calling thread until the response headers arrive or a timeout
            // expires.
            response = client.newCall(request.build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "connect error: " + e.getMessage());
            throw e;
        }
    }

    @Override
    public int getResponseCode() {
        int code = 400;
        if (response != null) {
            code = response.code();
        } else {
            DebugLog.error(TAG, "getResponseCode error: mResponse is null");
        }
        return code;
    }

    @Override
    public boolean isSuccessful() {
        boolean isOK = false;
        if (response != null) {
            // OkHttp counts only 200 to 299 as success, which is narrower than the below-400 test
            // of the HttpURLConnection strategy.
            isOK = response.isSuccessful();
        } else {
            DebugLog.error(TAG, "isSuccessful error: mResponse is null");
        }
        return isOK;
    }

    @Override
    public String getContentEncoding() {
        String encoding = null;
        if (response != null) {
            // Returns null when the header is absent and the last value when it is repeated.
            encoding = response.header("Content-Encoding");
        } else {
            DebugLog.error(TAG, "getContentEncoding error: mResponse is null");
        }
        return encoding;
    }

    @Override
    public InputStream getInputStream() {
        InputStream in = null;
        if (response != null) {
            ResponseBody body = response.body();
            // The body can be consumed only once, and getErrorStream returns a stream over this
            // same body, so call just one of the two.
            if (body != null) {
                in = body.byteStream();
            } else {
                DebugLog.error(TAG, "getInputStream error: body is null");
            }
        } else {
            DebugLog.error(TAG, "getInputStream error: mResponse is null");
        }
        return in;
    }

    @Override
    public InputStream getErrorStream() {
        InputStream errorStream = null;
        if (response != null) {
            ResponseBody body = response.body();
            // OkHttp delivers error bodies as the normal response body, so this is the same stream
            // getInputStream gives, whatever the status.
            if (body != null) {
                // This stream is read from the response body.
                errorStream = body.byteStream();
            } else {
                DebugLog.error(TAG, "getErrorStream error: body is null");
            }
        } else {
            DebugLog.error(TAG, "getErrorStream error: mResponse is null");
        }
        return errorStream;
    }

    @Override
    public String getContentType() {
        String type = null;
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                MediaType mediaType = body.contentType();
                if (mediaType != null) {
                    type = mediaType.toString();
                } else {
                    DebugLog.error(TAG, "getContentType error: mediaType is null");
                }
            } else {
                DebugLog.error(TAG, "getContentType error: body is null");
            }
        } else {
            DebugLog.error(TAG, "getContentType error: mResponse is null");
        }
        return type;
    }

    @Override
    public long getContentLength() {
        long length = 0;
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                // -1 means the length is unknown; 0 is returned when there is no response or no
                // body.
                length = body.contentLength();
            }
        }
        return length;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> headMap = null;
        if (response != null) {
            Headers head = response.headers();
            if (head != null) {
                // toMultimap lower-cases header names, so lookups in the returned map must use
                // lower case.
                headMap = head.toMultimap();
            } else {
                DebugLog.error(TAG, "getHeaderFields error: headers is null");
            }
        } else {
            DebugLog.error(TAG, "getHeaderFields error: mResponse is null");
        }
        return headMap;
    }

    @Override
    public void disconnect() {
        if (response != null) {
            try {
                // Closing the response also closes its body, so streams obtained earlier stop
                // working.
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "disconnect error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "disconnect error: mResponse is null");
        }
    }

    /**
     * POST请求的表单
     * @param params 表单中需要内容
     * @return 表单
     */
    private static RequestBody buildFormBody(Map<String, String> params) {
        //表单
        RequestBody requestBody = null;

        // With no params, the form carries a single POST=POST field so the request still has a
        // body. Otherwise each value is URL-encoded first and then added with addEncoded, which
        // takes it as already encoded; keys are not encoded and must already be form-safe.
        // Example: key q with value "a b&c" is sent as q=a+b%26c.
        if (params == null || params.size() == 0) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.addEncoded("POST", "POST");
            requestBody = builder.build();
        } else{
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                //组装内容
                builder.addEncoded(entry.getKey(), urlEncode(entry.getValue()));
            }
            requestBody = builder.build();
        }
        return requestBody;
    }

    /**
     * 编码字符串
     *
     * @param value 待编码字符串
     * @return 返回编码后的字符串，默认UTF-8
     */
    private static String urlEncode(String value){
        // Null or empty values, and an encoding failure, yield an empty string. URLEncoder turns
        // spaces into + and other reserved characters into %XX escapes of their UTF-8 bytes.
        String returnEnCode = "";

        if (!TextUtils.isEmpty(value)) {
            try {
                returnEnCode = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return returnEnCode;
    }


}
