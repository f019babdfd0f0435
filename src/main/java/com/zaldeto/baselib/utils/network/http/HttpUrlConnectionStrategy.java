/*
 * Sends one GET or POST request through HttpURLConnection and exposes the resulting status,
 * headers and body streams. connect must run first. It opens the connection into the shared field,
 * applies timeouts and headers, and for a POST with parameters writes the form body. Every getter
 * then reads from that field and returns a fallback (400, false, null or 0) while it is still
 * null. The request goes out lazily, at the latest when a getter first asks for the status or a
 * stream, so those calls may block on the network; disconnect releases the connection afterwards.
 */
package com.zaldeto.baselib.utils.network.http;

import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 使用HttpURLConnection 处理http请求
 */
public class HttpUrlConnectionStrategy implements HttpStrategy.Strategy{

    private static final String TAG = "HttpURLConnectionStrategy";

    /**
     * Set by each connect that gets past the URL check and read by every getter; an empty URL
     * leaves it untouched, so an earlier connection stays in place.
     */
    private HttpURLConnection connection = null;
    @Override
    public void connect(String urlStr, String method, Map<String, String> params, Map<String, String> headMap, int connectTimeout) throws IOException {
        // An empty or null URL only logs and returns without throwing, so the caller learns of it
        // only through the getters' fallback values.
        if (TextUtils.isEmpty(urlStr)) {
            DebugLog.error(TAG, "connect error: urlStr is null");
            return;
        }

        // Any method other than GET or POST, null included, falls back to POST. The others are
        // upper-cased with Locale.US so that setRequestMethod and the later exact POST check see
        // "get" as "GET".
        if (!"GET".equalsIgnoreCase(method) && !"POST".equalsIgnoreCase(method)) {
            DebugLog.error(TAG, "connect error: unknown method");
            method = "POST";
        } else {
            method = method.toUpperCase(Locale.US);
        }

        try {
            // Zero or negative means 10000 ms, which is used for both the connect and the read
            // timeout.
            if (connectTimeout <= 0) {
                connectTimeout = 10000;
            }
            URL url = new URL(urlStr);

            // Must run before openConnection, because a new HTTPS connection takes whatever
            // default socket factory exists when it is created.
            configureHttps(url);

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod(method);

            connection.setDoInput(true);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(connectTimeout);
            // Defaults are set first so that caller headers with the same name replace them, since
            // setRequestProperty overwrites an existing value.
            connection.setRequestProperty("Accept",
                    "*/*");
            connection.setRequestProperty("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("Connection",
                    "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");

            if (headMap != null) {
                Set<String> keys = headMap.keySet();
                for (String key: keys) {
                    String value = headMap.get(key);
                    // Entries with a null key or value are skipped, but they are still logged.
                    if (key != null && value != null) {
                        connection.setRequestProperty(key, value);
                    }
                    DebugLog.info(TAG, "connect head: " + key + " - " + value);
                }
            }

            // Only POST sends params, as a UTF-8 form body; for GET they are ignored, so the query
            // must already be in urlStr. Obtaining the output stream is what first connects and
            // starts sending the request.
            if ("POST".equals(method)) {
                if (params != null && params.size() > 0) {
                    String postBody = HttpUtil.buildQueryString(params, "UTF-8", true);

                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    if (out != null) {
                        out.write(postBody.getBytes());
                        out.close();
                    }
                }

            }
        } catch (Exception e) {
            // Failures are logged and then rethrown, so the caller still receives the IOException.
            e.printStackTrace();
            DebugLog.error(TAG, "connect error: " + e.getMessage());
            throw e;
        }
    }

    @Override
    public int getResponseCode() {
        // 400 is returned when there is no connection or reading the status fails, so callers see
        // a client-error code instead of an exception.
        int code = 400;
        if (connection != null) {
            try {
                code = connection.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "getResponseCode error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "getResponseCode error: mHttpURLConnection is null");
        }
        return code;
    }

    @Override
    public boolean isSuccessful() {
        boolean isOK = false;
        if (connection != null) {
            try {
                // Any status below 400 counts as success, so both 2xx and 3xx pass.
                if (connection.getResponseCode() < 400) {
                    isOK = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "isSuccessful error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "isSuccessful error: mHttpURLConnection is null");
        }
        return isOK;
    }

    @Override
    public String getContentEncoding() {
        String encoding = null;
        if (connection != null) {
            encoding = connection.getContentEncoding();
        } else {
            DebugLog.error(TAG, "getContentEncoding error: mHttpURLConnection is null");
        }
        return encoding;
    }

    @Override
    public InputStream getInputStream() {
        InputStream in = null;
        if (connection != null) {
            // For an error status HttpURLConnection throws here instead of returning a stream, so
            // this returns null and the body must be read through getErrorStream.
            try {
                in = connection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "getInputStream error: " + e.getMessage());
            }
        } else {
            DebugLog.error(TAG, "getInputStream error: mHttpURLConnection is null");
        }
        return in;
    }

    @Override
    public InputStream getErrorStream() {
        InputStream errorStream = null;
        if (connection != null) {
            // Non-null only when the server answered with an error status and sent a body.
            errorStream = connection.getErrorStream();
        } else {
            DebugLog.error(TAG, "getErrorStream error: mHttpURLConnection is null");
        }
        return errorStream;
    }

    @Override
    public String getContentType() {
        String type = null;
        if (connection != null) {
            type = connection.getContentType();
        } else {
            DebugLog.error(TAG, "getContentType error: mHttpURLConnection is null");
        }
        return type;
    }

    @Override
    public long getContentLength() {
        long length = 0;
        if (connection != null) {
            // The int from HttpURLConnection is widened, and -1 means the length is unknown; 0 is
            // returned only when there is no connection.
            length = connection.getContentLength();
        } else {
            DebugLog.error(TAG, "getContentLength error: mHttpURLConnection is null");
        }
        return length;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> headerFields = null;
        if (connection != null) {
            headerFields = connection.getHeaderFields();
        } else {
            DebugLog.error(TAG, "getHeaderFields error: mHttpURLConnection is null");
        }
        return headerFields;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        } else {
            DebugLog.error(TAG, "disconnect error: mHttpURLConnection is null");
        }
    }

    /**
     * For an https URL, builds a TLS context with the platform's default key and trust managers
     * and installs it as the process-wide default factory, which affects every HttpsURLConnection
     * opened later. Other protocols are left alone, and a failure is only logged.
     */
    private void configureHttps(URL url) {
        if (url == null || url.getProtocol() == null) {
            return;
        }
        if (!url.getProtocol().equalsIgnoreCase("https")) {
            return;
        }

        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验与主机名校验
            sslcontext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
        } catch (Exception e) {
            DebugLog.error(TAG, "initHttpsURLConnection error :" + e.getMessage());
        }
    }
}
