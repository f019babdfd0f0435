/*
 * Fetches a list of push server addresses over HTTP, caches it per network, and hands one entry to
 * a caller. loadPushConfigure checks connectivity and sends a Volley request whose URL
 * buildDispatchUrl builds from StackConfig values. On reply, parseResponse turns each line into a
 * PushConfig and stores the list in a DispatchConfig under a key built from the current network
 * type and wifi key. The success listener then asks getConfigFromMemory for a random entry under
 * that key and reports through ConfigLoadCallback with one of the RESULT codes. onConnected and
 * onDisconnected keep the per-key retry count that decides when a cached list is dropped.
 */
package com.qihoo.pushsdk.config;

import android.content.Context;
import android.os.SystemClock;

import com.qihoo.pushsdk.g.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NetworkUtils;
import com.qihoo.pushsdk.utils.StringUtils;
import com.qihoo.pushsdk.volley.RequestQueue;
import com.qihoo.pushsdk.volley.Response;
import com.qihoo.pushsdk.volley.VolleyError;
import com.qihoo.pushsdk.volley.toolbox.StringRequest;
import com.qihoo.pushsdk.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigDispatcher {
    private static final String TAG = "ConfigDispatcher";

    /**
     * EMPTY_STRING_C is what getCurrentNetType returns for a Wi-Fi connection and what
     * loadPushConfigure sends as the retry argument.
     */
    public static final String EMPTY_STRING_A = "";
    public static final String EMPTY_STRING_B = "";
    public static final String EMPTY_STRING_C = "";

    /**
     * Two alternative base endpoints for the dispatch request; setUseIpDispatch picks between
     * them.
     */
    private static final String DISPATCH_URL_IP = "https://203.0.113.10/list/get";
    private static final String DISPATCH_URL_DOMAIN = "https://dispatch.example/list/get";

    /**
     * Static, so the choice applies process-wide and is read each time a URL is built; it starts
     * on the domain endpoint.
     */
    private static String currentUrl = DISPATCH_URL_DOMAIN;

    private static ConfigDispatcher instance;


    /**
     * Static and set from the context given to the first getInstance call; later calls don't
     * replace it.
     */
    private static Context context;
    /**
     * Holds only the most recent request; each requestConfigByHttp call overwrites it.
     */
    private StringRequest configRequest;
    /**
     * Set to null by stopRequests and recreated on demand by requestConfigByHttp, so a stopped
     * dispatcher can still issue requests.
     */
    private RequestQueue requestQueue;

    /**
     * Captured once at construction; a later StackConfig.setInstance builds a new singleton, but
     * this reference keeps pointing at the old one.
     */
    private StackConfig stackConfig;

    // dispatcherKey -> DispatchConfig
    private Map<String, DispatchConfig> dispatchConfigs = new HashMap<String, DispatchConfig>();

    /**
     * Only URLs built after this call are affected; a request already queued keeps its URL.
     */
    public static void setUseIpDispatch(boolean isUseIp) {
        currentUrl = (isUseIp ? DISPATCH_URL_IP : DISPATCH_URL_DOMAIN);
    }

    private ConfigDispatcher(Context context) {
        this.context = context;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context);
            requestQueue.start();
        }
        stackConfig = StackConfig.getInstance();
    }

    /**
     * Double-checked lazy creation under the class lock; the context argument matters only on the
     * call that actually creates the instance.
     */
    public static ConfigDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigDispatcher.class) {
                if (instance == null) {
                    instance = new ConfigDispatcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stops the Volley queue and drops the reference under this object's lock; a later
     * requestConfigByHttp builds and starts a new queue.
     */
    public void stopRequests() {
        LogUtils.debug(TAG, "stopRequestQueue");
        synchronized (this) {
            if (requestQueue != null) {
                requestQueue.stop();
                requestQueue = null;
            }
        }
    }

    /**
     * Bridges the Volley callbacks to loadPushConfigure: true for any HTTP response, even one that
     * yields no usable entry, false on a Volley error.
     */
    private interface HttpLoadListener {
        void onLoadFinished(boolean isSuccess);
    }

    public static final int RESULT_SUCCESS = 0; // 分配成功
    public static final int RESULT_NETWORK_DISCONNECTED = 1;//网络断开
    public static final int RESULT_LOAD_FAILED = 2;//请求失败
    public static final int RESULT_CONFIG_MISSING = 3;//配置文件丢失

    /**
     * Receives the outcome of loadPushConfigure; on failure both config arguments are null,
     * isSuccess is false and resultCode is one of the nonzero RESULT values, while isReconnect
     * echoes the caller's flag.
     */
    public interface ConfigLoadCallback {
        void onConfigLoaded(DispatchConfig dispatcherConfig,
                            PushConfig pushConfig, boolean isSuccess, int resultCode, boolean isReconnect);
    }

    /**
     * Fills in the remaining request fields: source is the product name itself and version is left
     * blank.
     */
    private void requestConfigList(String product, String user,
                                   String retry, HttpLoadListener listener) {
        String version = "";
        String source = product;
        requestConfigByHttp(product, version, source, user, retry, listener);
    }

    /**
     * Classifies the connection: Wi-Fi gives EMPTY_STRING_C; otherwise a network type name ending
     * with EMPTY_STRING_C, compared case-insensitively, also gives it; anything else, including an
     * empty name, gives "other".
     */
    private static String getCurrentNetType(Context context) {
        String currentNetType = "other";
        LogUtils.debug(TAG, String.format("getCurrentNetType"));
        boolean isWifi = NetworkUtils.isWifi(context);
        String networkType = NetworkUtils.getNetworkTypeName(context);
        if (isWifi) {
            LogUtils.debug(TAG, String.format("getCurrentNetType now state is wifi"));
            currentNetType = EMPTY_STRING_C;
        } else {
            LogUtils.debug(TAG, String.format("getCurrentNetType networkType:%s",networkType));

            if (!StringUtils.isEmpty(networkType)
                    && networkType.toLowerCase().endsWith(
                    EMPTY_STRING_C.toLowerCase())) {
                currentNetType = EMPTY_STRING_C;
            } else {
                currentNetType = "other";
            }
        }

        return currentNetType;
    }

    /**
     * Builds the cache key from the network type, appending ':' and the wifi key when the type is
     * "wifi" and that key is not empty, so "wifi" with key "k1" gives "wifi:k1".
     * PushConfig.getDispatcherKey uses the same format, which lets onConnected and onDisconnected
     * find the entry stored under this key.
     */
    private static String getDispatcherKey(Context context) {
        String dispatcherKey = getCurrentNetType(context);
        if (dispatcherKey.equals("wifi")) {
            String wifi = NetworkUtils.getWifiKey(context);
            if (!StringUtils.isEmpty(wifi)) {
                dispatcherKey += ":" + wifi;
            }
        }

        LogUtils.debug(TAG, "getDispatcherKey : " + dispatcherKey);



        return dispatcherKey;
    }

    /**
     * Sends one GET request. The response is parsed into the cache before the listener hears true,
     * so the listener can read the new entry straight away.
     */
    private void requestConfigByHttp(String product, String version,
                                     String source, final String user, final String retry, final HttpLoadListener listener) {
        String url = buildDispatchUrl(product, version, source, user, retry);
        LogUtils.debug(TAG, "getPushConfigListByHttp url:" + url + " version:"
                + version);
        if (!StringUtils.isEmpty(url)) {
            configRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.debug(TAG,
                                    "getPushConfigListByHttp response:" + response);
                            parseResponse(response);


                            listener.onLoadFinished(true);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.debug(TAG, "getPushConfigListByHttp error:"
                            + error.toString());
                    listener.onLoadFinished(false);
                }
            });
            // Tagging with the URL lets the queue cancel requests by that tag.
            configRequest.setTag(url);
            // Caching is off, so every call reaches the server and a fresh list can replace the
            // old one.
            configRequest.setShouldCache(false);
            // Recreates the queue if stopRequests dropped it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
                requestQueue.start();
            }
            requestQueue.add(configRequest);
        }
    }

    /**
     * Turns the body into PushConfig entries, one per line. Lines with an invalid address or an
     * unparsable port are skipped. The list is stored only if at least one entry survives;
     * otherwise the cache is left as it was.
     */
    private synchronized void parseResponse(String response) {
        LogUtils.debug(TAG, String.format("parserResponse:%s", response));

        if (!StringUtils.isEmpty(response)) {
            // Type and key are read when the response arrives, so entries are filed under the
            // network active at that moment.
            String networkType = getCurrentNetType(context);
            // Reusing the stored DispatchConfig keeps the same object in the map; a new one is
            // made only for a key seen for the first time.
            DispatchConfig cachedConfig = dispatchConfigs.get(getDispatcherKey(context));
            if (cachedConfig == null) {
                cachedConfig = new DispatchConfig();
            }
            List<PushConfig> pushConfigList = new ArrayList<PushConfig>();

            if (cachedConfig.isConfigEmpty()) {
                pushConfigList = new ArrayList<PushConfig>();
            }

            // Trimming drops leading and trailing blank lines; blank lines in the middle become
            // empty items that the loop skips.
            String[] configItems = response.trim().split("\n");

            for (int i = 0; i < configItems.length; ++i) {
                String item = configItems[i];
                LogUtils.debug(TAG,
                        String.format(
                                "parserResponse configItems[%d]:[%s]}", i, item));

                if (StringUtils.isEmpty(item)) {
                    LogUtils.debug(TAG,
                            "parserResponse response is empty and response:"
                                    + response);
                } else {
                    PushConfig pushConfig = new PushConfig();
                    // Stamping type and wifi key here lets PushConfig.getDispatcherKey rebuild the
                    // key later; setNetworkType also picks the heartbeat timeout.
                    pushConfig.setNetworkType(networkType);

                    if (networkType.equals("wifi")) {
                        pushConfig.setWifiKey(NetworkUtils.getWifiKey(context));
                    }

                    String ip;

                    String[] ipPortItems = item.split(":");
                    // An address alone gets port 80. An address followed by ":5222" gets port
                    // 5222, and any fields after the second are ignored.
                    if (ipPortItems.length > 0 && ipPortItems.length < 2) {
                        ip = ipPortItems[0].toString().trim();
                        LogUtils.debug(TAG, String.format("parserResponse ip : [%s]", ip));
                        if (NetworkUtils.isValidIp(ip)) {
                            pushConfig.setServerIp(ip);
                        } else {
                            LogUtils.debug(TAG, String.format("ip address is invalidate:%s", ip));
                            continue;
                        }
                        pushConfig.setServerPort(80);
                    } else if (ipPortItems.length >= 2) {
                        // A non-numeric port such as "abc" makes parseInt throw, which the catch
                        // turns into a skipped line.
                        try {
                            ip = ipPortItems[0].toString().trim();
                            LogUtils.debug(TAG, String.format("parserResponse ip : [%s]", ip));
                            if (NetworkUtils.isValidIp(ip)) {
                                pushConfig.setServerIp(ip);
                            } else {
                                LogUtils.debug(TAG, String.format("ip address is invalidate:%s", ip));
                                continue;
                            }
                            pushConfig.setServerPort(Integer.parseInt(ipPortItems[1].trim()));
                        } catch (Exception e) {
                            LogUtils.debug(TAG, String.format("port is invalidate:%s", ipPortItems[1]));
                            continue;
                        }
                    } else {
                        LogUtils.debug(TAG, "parser response error ============ >");
                    }
                    LogUtils.debug(TAG, String.format("[add config ip:%s,port:%d]", pushConfig.getServerIp(), pushConfig.getServerPort()));
                    pushConfigList.add(pushConfig);
                }
            }
            // Stamps elapsed time for isExpired and clears the retry count, since the list is new.
            if (pushConfigList != null && !pushConfigList.isEmpty()) {
                cachedConfig.setLastUpdateTime(SystemClock.elapsedRealtime());
                cachedConfig.setRetryCount(0);
                String key = getDispatcherKey(context);
                LogUtils.debug(TAG, "parserResponse put dispatcherKey:"
                        + key);
                // The map holds this same object, so setting the list after put still reaches the
                // cached entry.
                dispatchConfigs.put(key, cachedConfig);
                cachedConfig.setConfigList(pushConfigList);
            } else {
                LogUtils.debug(TAG, "parserResponse pushConfigList is isEmpty");
            }
        }
    }

    /**
     * Appends query parameters to the chosen base URL; product is always added and empty optional
     * ones are skipped. For product "p", source "p", user "u" and blank version and retry, the
     * query is "?product=p&source=p&user=u". Values are appended exactly as passed.
     */
    private static String buildDispatchUrl(String product, String version,
                                           String source, String user, String retry) {
        StringBuilder url = new StringBuilder();
        url.append(currentUrl);
        LogUtils.debug(TAG, "DISPATCHE_URL"+currentUrl);
        url.append("?product=");
        url.append(product);
        if (!StringUtils.isEmpty(source)) {
            url.append("&source=");
            url.append(source);
        }
        if (!StringUtils.isEmpty(user)) {
            url.append("&user=");
            url.append(user);
        }
        if (!StringUtils.isEmpty(version)) {
            url.append("&version=");
            url.append(version);
        }
        if (!StringUtils.isEmpty(retry)) {
            url.append("&retry=");
            url.append(retry);
        }
        String urlStr = url.toString();
        LogUtils.debug(TAG, String.format("DispatchURL:%s", urlStr));
        return urlStr;
    }

    /**
     * Returns a random entry for the key, or null when the key is unknown or its list is expired
     * or empty.
     */
    private synchronized PushConfig getConfigFromMemory(String dispatcherKey) {
        LogUtils.debug(TAG, String.format(
                "getPushConfigFromMemory dispatcherKey:%s", dispatcherKey));
        DispatchConfig dispatcherConfig = dispatchConfigs.get(dispatcherKey);
        PushConfig result = null;
        if (dispatcherConfig == null) {
            LogUtils.debug(TAG,
                    "getPushConfigFromMemory can't found pushconfig,dispatcherKey:"
                            + dispatcherKey);
        } else {
            // With the default limit 3, a retry count of 4 clears the list and this call returns
            // null; a count of 3 still serves an entry.
            if (dispatcherConfig.getRetryCount() > stackConfig
                    .getDispatcherIpMaxRetry()) {
                dispatcherConfig.pushConfigList.clear();
            }
            // isExpired runs first and empties an expired list itself, so the emptiness check
            // after it sees that too.
            if (!dispatcherConfig.isExpired()
                    && !dispatcherConfig.isConfigEmpty()) {
                // Bounds 0 and size-1 span the list's indexes; the check above ensures size is at
                // least 1.
                int index = AndroidUtils.randomInRange(0,
                        dispatcherConfig.pushConfigList.size() - 1);

                result = dispatcherConfig.pushConfigList.get(index);

                LogUtils.debug(TAG, String.format(
                        "getPushConfigFromMemory find %s,dispatcherKey:%s",
                        result.toString(), dispatcherKey));
            }
        }

        return result;
    }

    /**
     * Wall-clock time in milliseconds of the latest loadPushConfigure call, recorded before the
     * null and network checks.
     */
    public long lastLoadTime;

    /**
     * 加载一个可用的IP
     */
    public synchronized void loadPushConfigure(ConfigLoadCallback configLoadCallback, boolean isReconnect) {
        lastLoadTime = System.currentTimeMillis();
        LogUtils.debug(TAG, "loadPushConfigure");
        // A null callback ends the call with no request, and no network answers at once with
        // RESULT_NETWORK_DISCONNECTED. Otherwise the answer comes later from the HTTP listener.
        if (configLoadCallback == null) {
            LogUtils.e(TAG, "loadPushConfigure == null");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            LogUtils.debug(TAG, "loadPushConfigure network is disconnected");
            configLoadCallback.onConfigLoaded(null, null, false, RESULT_NETWORK_DISCONNECTED, isReconnect);
            return;
        }
        // The key is fixed now, while parseResponse rebuilds it when the reply arrives, so the
        // lookup below finds the new list only if the network key is unchanged.
        final String key = getDispatcherKey(context);
        final DispatchConfig cachedConfig = dispatchConfigs.get(key);

        // Always requests a fresh list, even when a cached one already exists under the key.
        requestConfigList(stackConfig.getProductName(),
                stackConfig.getDispatcherUser(), EMPTY_STRING_C, new HttpLoadListener() {
                    @Override
                    public void onLoadFinished(boolean isSuccess) {
                        // A successful reply can still yield no entry, for example when every line
                        // was rejected and no valid cached list remains; that case is reported as
                        // RESULT_CONFIG_MISSING.
                        if (isSuccess) {
                            PushConfig pushConfig = getConfigFromMemory(key);
                            if (pushConfig != null) {
                                LogUtils.debug(TAG,
                                        "onConfigListHttpLoadFinished success");
                                DispatchConfig dispatchConfig = dispatchConfigs.get(key);
                                configLoadCallback.onConfigLoaded(dispatchConfig,
                                        pushConfig, true, RESULT_SUCCESS, isReconnect
                                );
                            } else {
                                LogUtils.e(TAG,
                                        "onConfigListHttpLoadFinished isSuccess ,but pushConfig == null");
                                configLoadCallback.onConfigLoaded(null,
                                        null, false, RESULT_CONFIG_MISSING, isReconnect);
                            }
                        } else {
                            LogUtils.debug(TAG,
                                    "onConfigListHttpLoadFinished failed");
                            configLoadCallback.onConfigLoaded(null, null,
                                    false, RESULT_LOAD_FAILED, isReconnect);
                        }
                    }
                });

    }

    /**
     * 连接成功调用一下
     */
    public synchronized void onConnected(PushConfig pushConfig) {
        LogUtils.debug(TAG, "connected");
        if (pushConfig == null) {
            LogUtils.e(TAG, "onConnnected pushConfig is null");
        } else {
            // The key comes from the PushConfig, so the entry for the network it was parsed on is
            // reset even if the network has since changed.
            DispatchConfig dispatcherConfig = dispatchConfigs.get(pushConfig.getDispatcherKey());
            if (dispatcherConfig != null && pushConfig != null) {
                dispatcherConfig.setRetryCount(0);
                LogUtils.debug(TAG, "current the retryCount : " + dispatcherConfig.getRetryCount());
            }
        }
    }

    /**
     * 断开连接时调用一下
     */
    public synchronized void onDisconnected(PushConfig pushConfig) {
        LogUtils.debug(TAG, "disconnected");
        if (pushConfig == null) {
            LogUtils.e(TAG, "onConnnected pushConfig is null");
        } else {


            // Each disconnect adds one. Once the count exceeds the configured maximum,
            // getConfigFromMemory clears the list, and the next parseResponse that stores entries
            // sets the count back to zero.
            DispatchConfig cachedConfig = dispatchConfigs.get(pushConfig.getDispatcherKey());
            if (cachedConfig != null && pushConfig != null) {
                cachedConfig.setRetryCount(cachedConfig.getRetryCount() + 1);
                LogUtils.debug(TAG, String.format(
                        "retry count increased count:%d",
                        cachedConfig.getRetryCount()));

            } else {
                if (cachedConfig == null) {
                    LogUtils.debug(TAG, "onDisconnted dispatchConfig == null");
                } else if (pushConfig == null) {
                    LogUtils.debug(TAG, "pushConfig == null");
                }
            }


            if (pushConfig != null) {
                LogUtils.debug(TAG, "PushConfig:" + pushConfig.toString());
                LogUtils.debug(TAG, "pushConfig.getDispatcherKey():" + pushConfig.getDispatcherKey());

            }
        }
    }

}
