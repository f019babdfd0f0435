package stubs.server;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.example.urlconfig.UrlConfigManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Points the app at the stand-ins through UrlConfigManager's own setting (preferences "url_config":
 * the saved host config and the config address), so no run or test reaches a fixed address the
 * code names. Call it before anything touches ServerUrls: its hosts are read once per class loader.
 */
public final class StubHosts {

    private StubHosts() {
    }

    /** Starts the API stand-in if needed, writes the loopback setting and returns the server. */
    public static ApiServer writeSetting(Context context) {
        ApiServer server = ApiServer.start();
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("version", CommonHandlers.CONFIG_VERSION);
        config.put("hosts", CommonHandlers.hosts(server.baseUrl()));
        context.getSharedPreferences("url_config", Context.MODE_PRIVATE).edit()
                .putString("pref_config", JSON.toJSONString(config))
                .putString("pref_config_url", server.baseUrl() + "/cfg/getHost")
                .commit();
        return server;
    }

    /** {@link #writeSetting} and a check that UrlConfigManager holds it (fails if it read other hosts first). */
    public static ApiServer pointApp(Context context) {
        ApiServer server = writeSetting(context);
        String javaHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.JAVA_KEY);
        if (!server.baseUrl().equals(javaHost)) {
            throw new IllegalStateException("UrlConfigManager was loaded before the loopback setting: " + javaHost);
        }
        return server;
    }
}
