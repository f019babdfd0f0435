package com.zaldeto.baselib.utils.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.cache.ExpiringValue;
import com.zaldeto.baselib.utils.cache.MemoryCache;
import com.zaldeto.baselib.utils.network.RequestPolicy;
import com.zaldeto.baselib.utils.network.http.callback.DownloadCallback;
import com.zaldeto.baselib.utils.network.http.callback.HttpCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HttpRequests on a background pool through HttpUtil, reads the answer with the request's
 * RequestPolicy and hands the outcome to the request's listener. A request with cache options
 * set is answered from the last successful answer to the same URL and body while that is younger
 * than its cache expiry (seconds), unless it forces a refresh.
 */
public class HttpExecutor {
    private static final String TAG = "HttpExecutor";
    private static HttpExecutor instance;

    private final Context context;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final MemoryCache<String, ExpiringValue> answers = new MemoryCache<>(64);

    private HttpExecutor(Context appContext) {
        this.context = appContext;
    }

    /**
     * One executor per application; a new application (as each Robolectric test makes) gets a
     * fresh one, with an empty answer cache.
     */
    public static synchronized HttpExecutor getInstance(Context context) {
        // The running application's executor serves whatever context a caller holds: a fragment's
        // activity after it has gone (null), or an earlier application's (StatAgent keeps the
        // first one), which would otherwise shut down the pool that others are using.
        Context appContext = BaseApplication.getContext() != null ? BaseApplication.getContext()
                : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.pool.shutdown();
            }
            instance = new HttpExecutor(appContext);
        }
        return instance;
    }

    public static HttpExecutor getExecutor(Context context) {
        return getInstance(context);
    }

    public static HttpExecutor with(Context context) {
        return getInstance(context);
    }

    /**
     * Status 10001 answers carry a message for the user.
     */
    public static void handleStatusMessage(String msg) {
        if (!TextUtils.isEmpty(msg) && instance != null) {
            ToastUtils.showToast(instance.context, msg);
        }
    }

    /**
     * Sends the request with body as its JSON body.
     */
    public boolean execute(HttpRequest request, String body) {
        if (request == null) {
            return false;
        }
        request.setBodyType(HttpRequest.BODY_TYPE_STRING);
        request.setBody(body);
        return execute(request);
    }

    /**
     * @return false when the request is not sent (no request, disabled, no URL)
     */
    public boolean execute(final HttpRequest request) {
        if (request == null || !request.getEnabled() || TextUtils.isEmpty(request.getUrl())) {
            return false;
        }
        request.setTimestamp(System.currentTimeMillis());
        if (!NetworkUtils.isNetworkAvailable(context)) {
            deliver(request, 4, null, 0, null);
            return true;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
        return true;
    }

    private void send(HttpRequest request) {
        String url = request.getUrl();
        String cacheKey = url + "\n" + request.getBody();
        if (request.getCacheValid() && !request.getForceRefresh()) {
            ExpiringValue cached = answers.get(cacheKey);
            if (cached != null && !cached.isExpired(request.getCacheExpiry())) {
                deliver(request, 0, parse(request, (String) cached.value), 200, null);
                return;
            }
        }
        try {
            Map<String, String> response;
            if (request.getMethod() == HttpRequest.METHOD_GET) {
                Map<String, String> params = request.getParams() == null ? new HashMap<String, String>()
                        : new HashMap<String, String>(request.getParams());
                response = HttpUtil.getForResponse(url, params, request.getHeaders(), request.getTimeout(), false);
            } else if (request.getBodyType() == HttpRequest.BODY_TYPE_MAP) {
                Map<String, String> form = request.getBody() == null ? new HashMap<String, String>()
                        : new HashMap<String, String>((Map<String, String>) request.getBody());
                response = HttpUtil.postFormConnect(url, form, request.getParams(), request.getHeaders(),
                        request.getTimeout(), false);
            } else if (request.getBodyType() == HttpRequest.BODY_TYPE_BYTES) {
                response = HttpUtil.postBytesForResponse(url, (byte[]) request.getBody(), request.getParams(),
                        request.getHeaders(), request.getTimeout(), false);
            } else {
                String body = (String) request.getBody();
                response = HttpUtil.postBodyForResponse(url, TextUtils.isEmpty(body) ? "{}" : body,
                        request.getParams(), request.getHeaders(), request.getTimeout(), false);
            }
            String text = response != null ? response.get(HttpUtil.RESULT_KEY) : null;
            Object result = parse(request, text);
            if (request.getCacheValid() && result instanceof HttpBaseResult && ((HttpBaseResult) result).status == 0) {
                answers.put(cacheKey, new ExpiringValue(text));
            }
            deliver(request, 0, result, 200, null);
        } catch (HttpException e) {
            deliver(request, 1, e.getMessage(), e.getCode(), e.getHeaders());
        } catch (Exception e) {
            DebugLog.error(TAG, "execute " + url + " failed: " + e);
            deliver(request, 1, HttpExceptionUtil.exceptionToMessage(e), 0, null);
        }
    }

    private static Object parse(HttpRequest request, String text) {
        RequestPolicy policy = request.getPolicy();
        return policy != null ? policy.parse(text) : text;
    }

    private void deliver(HttpRequest request, int retCode, Object response, int httpCode,
            Map<String, String> headers) {
        HttpCallback listener = request.getListener();
        if (listener != null) {
            listener.onResult(request.getUrl(), retCode, response, httpCode, request, headers);
        }
    }

    public void download(String url, DownloadCallback callback) {
        download(url, callback, 0L);
    }

    /**
     * Downloads on the pool; a positive startByte asks for the rest of the file from there.
     */
    public void download(final String url, final DownloadCallback callback, final long startByte) {
        callback.setStartByte(startByte);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.downloadFile(url, callback, startByte > 0, startByte);
            }
        });
    }
}
