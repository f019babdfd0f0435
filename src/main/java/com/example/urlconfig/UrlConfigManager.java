/*
 * Resolves base URLs for service keys, starting from built-in defaults and overlaying hosts saved
 * in shared preferences. The single instance is built eagerly: it fills in the defaults, then
 * loads the saved config, so a saved entry wins over the default for the same key. requestConfig
 * posts the local version to the config endpoint. The listener stores a newer, non-empty reply in
 * preferences but does not touch the in-memory map, so new hosts take effect only when the
 * instance is next constructed, in a later process.
 */
package com.example.urlconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;

import java.util.HashMap;

public class UrlConfigManager {

    private static final String TAG = "UrlConfigManager";

    // 配置地址
    private static final String CONFIG_URL = "https://203.0.113.2/cfg/getHost";

    private static final String PREFS_NAME = "url_config";
    private static final String CONFIG_KEY = "pref_config";
    // 配置地址的设置项, 未设置时请求CONFIG_URL
    private static final String CONFIG_URL_KEY = "pref_config_url";

    // 预定义的key, 按照服务分类, 便于统一管理.
    public static final String JAVA_KEY = "java";
    /**
     * Saved config must use these string values, not the constant names, as HostEntry.name.
     */
    public static final String WWW_KEY = "jingyu";
    public static final String MOBILE_KEY = "mjingyu";
    public static final String PST_KEY = "pst";
    public static final String SOCIAL_KEY = "social";
    public static final String IM_KEY = "im";
    public static final String STS_KEY = "sts";
    public static final String REPORT_KEY = "report";

    // 服务域名配置
    private static final String BS_URL = "https://bs.readerapp.example";
    private static final String WWW_URL = "https://www.readerapp.example";
    private static final String MOBILE_URL = "https://m.readerapp.example";
    private static final String PST_URL = "https://pst.readerapp.example";
    private static final String SOCIAL_URL = "https://social.readerapp.example";
    private static final String IM_URL = "https://im.social.readerapp.example";
    private static final String STS_URL = "https://sts.collectorapp.example";
    private static final String REPORT_URL = "https://collect.collectorapp.example";

    private static final UrlConfigManager INSTANCE = new UrlConfigManager();

    /**
     * Version applied at construction; 0 means none, so any saved version of 1 or more is
     * accepted.
     */
    private int localVersion = 0;

    private SharedPreferences prefs;

    /**
     * Shared by every requestConfig call; it writes only to prefs, which the constructor sets
     * before any request can be made.
     */
    private HttpResponseListener<ConfigResponse> configListener = new HttpResponseListener<>(ConfigResponse.class,
            new HttpResponseListener.ResponseCallback() {
        @Override
        public void onSuccessResponse(Object response) {
            handleResponse((ConfigResponse) response);
        }

        public void handleResponse(ConfigResponse response) {
            // 仅在服务端返回更新的版本时保存配置信息
            if (response != null && response.data != null && response.data.hosts != null &&
                    response.data.hosts.size() > 0 && response.data.version > localVersion) {

                DebugLog.error(TAG, "onSuccessResponse version:" + response.data.version);

                // Persists the whole payload as JSON while hostMap and localVersion stay
                // unchanged, e.g. with local 3 and reply 5, version 5 is saved but getUrl keeps
                // returning the version 3 hosts.
                prefs.edit().putString(CONFIG_KEY, JsonUtils.toJsonString(response.data)).apply();
            }
        }

        @Override
        public void onFailedResponse(HttpBaseFailedResult result) {
            DebugLog.error(TAG, "onFailedResponse:" + result.getReason());
        }
    });

    /**
     * Maps key to base URL; saved entries overwrite defaults for the same key and may add new
     * keys.
     */
    private HashMap<String, String> hostMap = new HashMap<>();

    public static UrlConfigManager getInstance() {
        return INSTANCE;
    }

    private UrlConfigManager() {
        // Defaults go in first so that saved entries override them rather than the reverse.
        putDefaultHosts();

        // Must run before loadLocalConfig, which reads prefs.
        prefs = BaseApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadLocalConfig();
    }

    /**
     * 缺省的域名地址
     */
    private void putDefaultHosts() {
        hostMap.put(JAVA_KEY, BS_URL);
        hostMap.put(WWW_KEY, WWW_URL);
        hostMap.put(MOBILE_KEY, MOBILE_URL);
        hostMap.put(PST_KEY, PST_URL);
        hostMap.put(SOCIAL_KEY, SOCIAL_URL);
        hostMap.put(IM_KEY, IM_URL);
        hostMap.put(STS_KEY, STS_URL);
        hostMap.put(REPORT_KEY, REPORT_URL);
    }

    /**
     * 加载本地配置的域名
     */
    private void loadLocalConfig() {
        String strJson = prefs.getString(CONFIG_KEY, "");
        if (!TextUtils.isEmpty(strJson)) {
            ConfigData data = JsonUtils.parseObject(strJson, ConfigData.class);
            // localVersion is still 0 here, so any positive saved version with at least one host
            // is applied; a missing or empty string leaves only the defaults.
            if (data != null && data.version > localVersion &&
                    data.hosts != null && data.hosts.size() > 0) {

                DebugLog.error(TAG, "loadLocal version:" + data.version);

                localVersion = data.version;

                for (HostEntry entry: data.hosts) {
                    // An entry with an empty name or url is skipped, so a blank value cannot erase
                    // a default; a later duplicate name overwrites an earlier one.
                    if (!TextUtils.isEmpty(entry.name) && !TextUtils.isEmpty(entry.url)) {
                        hostMap.put(entry.name, entry.url);
                        DebugLog.error(TAG, "loadLocal " + entry.name + ":" + entry.url);
                    }
                }
            }
        }
    }

    /**
     * 获取key对应的地址, key取预先定义的值
     * @param key 预定义的key
     * @return 对应的地址, 未配置时为null
     */
    public String getUrl(String key) {
        return hostMap.get(key);
    }

    /**
     * 请求最新的配置信息
     * @return 请求是否已提交
     */
    public boolean requestConfig() {
        ConfigRequest request = new ConfigRequest();
        // Sends the version applied at startup, since the listener never raises localVersion after
        // saving.
        request.version = localVersion;
        String body = JsonUtils.toJsonString(request);

        // A URL stored under CONFIG_URL_KEY overrides the built-in endpoint; nothing in this class
        // writes that key.
        HttpRequest configRequest = new HttpRequest(prefs.getString(CONFIG_URL_KEY, CONFIG_URL));
        configRequest.setListener(configListener);
        configRequest.setPolicy(new JsonResultParser(ConfigResponse.class));

        // The result reflects submission only; the reply arrives later through configListener.
        return HttpExecutor.getInstance(BaseApplication.getContext()).execute(configRequest, body);
    }
}
