package com.zaldeto.baselib.utils.network.http;

import android.text.TextUtils;

import b.ac;
import b.ad;
import b.ae;
import b.af;
import b.s;
import b.u;
import b.x;
import b.z;

import com.zaldeto.baselib.utils.DebugLog;

import java.io.ByteArrayInputStream;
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

    private ae response = null;

    @Override
    public void connect(String urlStr, String method, Map<String, String> params, Map<String, String> headers, int timeout) throws IOException {
        // An empty URL returns without throwing and leaves any earlier response in place.
        if (TextUtils.isEmpty(urlStr)) {
            DebugLog.error(TAG, "connect error: urlStr is null");
            return;
        }

        if (!"GET".equalsIgnoreCase(method) && !"POST".equalsIgnoreCase(method)) {
            DebugLog.error(TAG, "connect error: unknown method");
            method = "POST";
        }

        try {
            // A timeout of zero or less falls back to 10000 ms.
            if (timeout <= 0) {
                timeout = 10000;
            }

            z  client = new z.a_2().a(timeout, TimeUnit.MILLISECONDS)
                                            .b(timeout, TimeUnit.MILLISECONDS).c();
            ac.a_2 request = new ac.a_2();
            request.a(urlStr);

            Map<String, String> headMap = new HashMap<>();
            headMap.put("Accept", "*/*");
            headMap.put("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
            headMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headMap.put("Connection", "Keep-Alive");
            headMap.put("Charset", "UTF-8");
            if (headers != null && headers.size() > 0) {
                // putAll runs after the defaults, so a caller header with exactly the same key
                // replaces the default. Keys that differ only in case both stay in the map.
                headMap.putAll(headers);
            }
            u head = u.a(headMap);
            request.a(head);

            // Case is ignored here, so "post" also gets a form body.
            if ("POST".equalsIgnoreCase(method)) {
                ad body = buildFormBody(params);
                if (body != null) {
                    request.a(body);
                } else {
                    // A null body is only logged, and the request is still sent without it.
                    DebugLog.error(TAG, "connect error: post method body is null");
                }
            }

            // The response stays in a field until disconnect closes it, so each instance serves
            // one request at a time.
            response = client.a(request.d()).b();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "connect error: " + e.getMessage());
            // The failure is logged and then rethrown, so the caller still sees it.
            throw e;
        }
    }

    @Override
    public int getResponseCode() {
        // 400 is returned when connect never stored a response.
        int code = 400;
        if (response != null) {
            code = response.c();
        } else {
            DebugLog.error(TAG, "getResponseCode error: mResponse is null");
        }
        return code;
    }

    @Override
    public boolean isSuccessful() {
        boolean isOK = false;
        if (response != null) {
            isOK = response.d();
        } else {
            DebugLog.error(TAG, "isSuccessful error: mResponse is null");
        }
        return isOK;
    }

    @Override
    public String getContentEncoding() {
        String encoding = null;
        if (response != null) {
            encoding = response.b("Content-Encoding");
        } else {
            DebugLog.error(TAG, "getContentEncoding error: mResponse is null");
        }
        return encoding;
    }

    @Override
    public InputStream getInputStream() {
        InputStream in = null;
        if (response != null) {
            af body = response.h();
            if (body != null) {
                in = body.d();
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
            String message = response.e();
            if (!TextUtils.isEmpty(message)) {
                // This stream is built from the string returned by response.e(), not from the
                // response body, and getBytes uses the platform default charset. An empty string
                // yields null.
                errorStream = new ByteArrayInputStream(message.getBytes());
            } else {
                DebugLog.error(TAG, "getErrorStream error: message is null");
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
            af body = response.h();
            if (body != null) {
                x mediaType = body.a();
                if (mediaType != null) {
                    type = mediaType.a();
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
        // Returns 0 when there is no response or no body, without logging.
        long length = 0;
        if (response != null) {
            af body = response.h();
            if (body != null) {
                length = body.b();
            }
        }
        return length;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> headMap = null;
        if (response != null) {
            u head = response.g();
            if (head != null) {
                headMap = head.d();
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
                // An exception while closing is logged, not thrown.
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
    private static ad buildFormBody(Map<String, String> params) {
        //表单
        ad requestBody = null;

        if (params == null || params.size() == 0) {
            s.a_2 builder = new s.a_2();
            builder.b("POST", "POST");
            requestBody = builder.a();
        } else{
            s.a_2 builder = new s.a_2();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                //组装内容
                builder.b(entry.getKey(), urlEncode(entry.getValue()));
            }
            requestBody = builder.a();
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
        // Null or empty input gives an empty string, and so does an encoding failure.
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
