package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Message endpoints of the API stand-in (SessionApi, MessageApi): where the IM relay listens,
 * user reports, and the notice centre (replies to the user's comments).
 */
final class MessageHandlers {

    private MessageHandlers() {
    }

    /** Replies other users left under this user's comments (rows of BookstoreHandlers' comment table), newest first. */
    static List<Map<String, Object>> replies(Store store, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.table("comment")) {
            if (userId.equals(c.get("toUserId")) && !userId.equals(c.get("userId"))) {
                Store.User from = store.user((String) c.get("userId"));
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("id", c.get("id"));
                n.put("businessType", 1);
                n.put("createTime", c.get("createTime"));
                n.put("content", c.get("content"));
                n.put("qid", from.id);
                n.put("nickname", from.nick);
                n.put("imageid", from.avatar);
                n.put("bookId", c.get("bookId"));
                out.add(0, n);
            }
        }
        return out;
    }

    static void register(ApiServer server) {
        server.route("/Cfg/get", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ip", "127.0.0.1");
            m.put("port", server.im().port());
            return m;
        });
        server.route("/apiReport/reportUser", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("from", req.me().id);
            r.put("to", req.store.user(req.need("id")).id);
            r.put("type", req.num("type", 0));
            req.store.insert("report", r);
            return "";
        });
        server.route("/apiReport/reportDiary", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("from", req.me().id);
            r.put("diaryId", SocialHandlers.diary(req.store, req.need("id")).get("id"));
            r.put("type", req.num("type", 0));
            req.store.insert("report", r);
            return "";
        });
        server.route("/api/notice/userAll", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 1);
            m.put("count", replies(req.store, req.me().id).size());
            List<Object> out = new ArrayList<>();
            out.add(m);
            return out;
        });
        server.route("/api/notice/listUserNotices", req -> AccountHandlers.page(req, replies(req.store, req.me().id)));
    }
}
