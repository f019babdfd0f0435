package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common endpoints of the API stand-in: UrlConfigManager's host config (every host at this
 * server), server time, version check, survey, reader footer and font config, the seeded web pages.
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

    /** Category ids of the caller's latest survey answer (by user, else by device). */
    static List<String> chosenCategories(Req req) {
        Store.User user = req.user();
        String answer = null;
        for (Map<String, Object> row : req.store.table("survey")) {
            if ((user != null && user.id.equals(row.get("userId"))) || (req.str("imei") != null && req.str("imei").equals(row.get("imei")))) {
                answer = (String) row.get("result");
            }
        }
        List<String> ids = new ArrayList<>();
        if (answer != null) {
            for (String id : answer.split("[^0-9]+")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    static List<Object> surveyBooks(Store store, List<String> chosen, int sex) {
        List<Object> out = new ArrayList<>();
        for (Object o : store.categories) {
            Map<?, ?> cat = (Map<?, ?>) o;
            if (((Number) cat.get("sex")).intValue() != sex || (!chosen.isEmpty() && !chosen.contains(cat.get("id")))) {
                continue;
            }
            for (Store.Book book : store.books.values()) {
                if (cat.get("id").equals(book.info.getString("catId"))) {
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("bookId", book.id());
                    b.put("bookName", book.info.getString("name"));
                    b.put("authorName", book.info.getString("authorName"));
                    b.put("coverUrl", book.info.getString("coverUrl"));
                    b.put("surveyId", cat.get("id"));
                    b.put("surveyName", cat.get("name"));
                    out.add(b);
                }
            }
        }
        return out;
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
            // The newest release a test published; an asker that has it (or none published) gets isForce 0.
            List<Map<String, Object>> releases = req.store.table("release");
            Map<String, Object> m = new LinkedHashMap<>();
            int asker = req.num("versionCode", 0);
            if (releases.isEmpty()) {
                m.put("versionCode", asker);
                m.put("versionName", req.str("versionName"));
                m.put("isForce", 0);
                return m;
            }
            m.putAll(releases.get(releases.size() - 1));
            if (asker >= (Integer) m.get("versionCode")) {
                m.put("isForce", 0);
            }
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
        server.route("/api/user/survey", req -> {
            // One question per reader group; its choices are the categories of that group.
            List<Object> out = new ArrayList<>();
            for (int sex = 1; sex <= 2; sex++) {
                List<Object> choices = new ArrayList<>();
                for (Object o : req.store.categories) {
                    Map<?, ?> cat = (Map<?, ?>) o;
                    if (((Number) cat.get("sex")).intValue() == sex) {
                        Map<String, Object> c = new LinkedHashMap<>();
                        c.put("id", Integer.parseInt((String) cat.get("id")));
                        c.put("name", cat.get("name"));
                        choices.add(c);
                    }
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", sex);
                item.put("name", sex == 1 ? "男生" : "女生");
                item.put("items", List.of(choices));
                out.add(item);
            }
            return out;
        });
        server.route("/api/getSurveyCateBook", req -> {
            List<String> chosen = chosenCategories(req);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", "为你推荐");
            m.put("descr", chosen.isEmpty() ? "大家都在读" : "按你选的类别");
            m.put("boy", surveyBooks(req.store, chosen, 1));
            m.put("girl", surveyBooks(req.store, chosen, 2));
            return m;
        });
        server.route("/stat/report", req -> {
            // Usage statistics (talsanor.jystatagent's ReportSender): kept, nothing is answered back.
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("data", req.need("data"));
            row.put("imei", req.str("imei"));
            req.store.insert("stat", row);
            return "";
        });
        // The seeded web pages (terms, voucher rules, help, contact), each at its path.
        for (String path : server.store.pages.keySet()) {
            server.page(path, req -> {
                JSONObject page = req.store.pages.getJSONObject(path);
                List<String[]> sections = new ArrayList<>();
                for (Object o : page.getJSONArray("sections")) {
                    JSONObject section = (JSONObject) o;
                    sections.add(new String[] {section.getString("id"), section.getString("title"), section.getString("text")});
                }
                return ApiServer.html(page.getString("title"), sections);
            });
        }
        server.route("/apiConfig/getFooterConfig", req -> Map.of("list", req.store.table("footer")));
        server.route("/apiConfig/getFontConfig", req -> req.store.table("font"));
    }
}
