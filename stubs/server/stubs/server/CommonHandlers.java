package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common endpoints of the API stand-in: UrlConfigManager's host config (every host at this
 * server), server time, version check, survey, reader footer and font config.
 */
final class CommonHandlers {

    /** The host keys UrlConfigManager keeps (JAVA_KEY ... REPORT_KEY). */
    static final String[] HOST_KEYS = {"java", "jingyu", "mjingyu", "pst", "social", "im", "sts", "report"};
    /** Version of the host config this server hands out; UrlConfigManager keeps only newer ones. */
    static final int CONFIG_VERSION = 1;

    private CommonHandlers() {
    }

    static List<Map<String, Object>> hosts(String baseUrl) {
        List<Map<String, Object>> hosts = new ArrayList<>();
        for (String key : HOST_KEYS) {
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("name", key);
            h.put("url", baseUrl);
            hosts.add(h);
        }
        return hosts;
    }

    static void register(ApiServer server) {
        server.route("/cfg/getHost", "data", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("version", Math.max(CONFIG_VERSION, req.num("version", 0)));
            m.put("hosts", hosts(server.baseUrl()));
            return m;
        });
        server.route("/apiSystem/getTime", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", System.currentTimeMillis() / 1000);
            return m;
        });
        server.route("/api/app/version/check", req -> {
            // This server knows no build newer than the one asking.
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("versionCode", req.num("versionCode", 0));
            m.put("versionName", req.str("versionName"));
            m.put("update", 0);
            return m;
        });
        server.route("/api/user/survey/submit", req -> {
            Map<String, Object> row = new LinkedHashMap<>(req.params);
            row.remove("sign");
            Store.User user = req.user();
            row.put("userId", user == null ? null : user.id);
            req.store.insert("survey", row);
            return "";
        });
        server.route("/apiConfig/getFooterConfig", req -> req.store.table("footer"));
        server.route("/apiConfig/getFontConfig", req -> req.store.table("font"));
    }
}
