package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One request to the API stand-in: its merged query and form parameters and the caller's session. */
public final class Req {
    final Store store;
    final Map<String, String> params;

    Req(Store store, Map<String, String> params) {
        this.store = store;
        this.params = params;
    }

    public String str(String key) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    public String need(String key) {
        String v = str(key);
        if (v == null) {
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "missing " + key);
        }
        return v;
    }

    public int num(String key, int def) {
        String v = str(key);
        try {
            return v == null ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Comma separated list parameter (chapterIds, bookIds ...); empty when absent. */
    public List<String> list(String key) {
        List<String> out = new ArrayList<>();
        String v = str(key);
        if (v != null) {
            for (String s : v.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** The user whose session token u the app sent, or null for a guest. */
    public Store.User user() {
        return store.userBySession(str("u"));
    }

    /** The logged-in user; a guest gets the login-expired failure. */
    public Store.User me() {
        Store.User user = user();
        if (user == null) {
            throw new ApiServer.Fail(ApiServer.STATUS_NOT_LOGGED_IN, "请先登录");
        }
        return user;
    }
}
