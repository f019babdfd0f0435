package stubs.server;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Message endpoints of the API stand-in (SessionApi, MessageApi): where the IM relay listens,
 * user reports, and the notice centre (replies and likes, computed from the stored rows).
 */
final class MessageHandlers {

    private MessageHandlers() {
    }

    static final int TYPE_COMMENT = 20;
    static final int TYPE_PRAISE = 30;
    static final int TYPE_DYNAMIC_PRAISE = 31;

    static Map<String, Object> commentRow(Store store, Object id) {
        for (Map<String, Object> c : store.table("comment")) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The notice's data as the app reads it: who, what, the comment it concerns and its book. */
    static Map<String, Object> noticeData(Store store, Store.User from, Map<String, Object> mine, Object content, Object commentId) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_id", from.id);
        d.put("nickname", from.nick);
        d.put("imageid", from.avatar);
        d.put("operatorNickname", from.nick);
        d.put("comment_id", commentId);
        d.put("content", content);
        if (mine != null) {
            Map<String, Object> to = new LinkedHashMap<>();
            to.put("id", mine.get("id"));
            to.put("book_id", mine.get("bookId"));
            to.put("chapter_id", mine.get("chapterId"));
            to.put("review_id", "0");
            to.put("root_comment_id", mine.get("rootId") == null ? mine.get("id") : mine.get("rootId"));
            to.put("user_id", mine.get("userId"));
            to.put("content", mine.get("content"));
            to.put("create_time", String.valueOf(mine.get("createTime")));
            d.put("to_comment", to);
            Store.Book book = store.books.get(String.valueOf(mine.get("bookId")));
            if (book != null) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("id", book.id());
                b.put("name", book.info.getString("name"));
                b.put("author_name", book.info.getString("authorName"));
                b.put("author_id", book.info.getString("authorName"));
                d.put("book", b);
            }
        }
        return d;
    }

    static Map<String, Object> notice(Object id, String uid, int type, Object time, Map<String, Object> data) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", id);
        n.put("uid", uid);
        n.put("businessType", type);
        n.put("createTime", time);
        n.put("data", data);
        return n;
    }

    /**
     * The user's notices, newest first, built from the stored rows: replies to his comments (20),
     * likes of his comments (30, BookstoreHandlers' "like" rows) and of his diaries (31).
     */
    static List<Map<String, Object>> notices(Store store, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.table("comment")) {
            if (me.equals(c.get("toUserId")) && !me.equals(c.get("userId"))) {
                Map<String, Object> mine = commentRow(store, c.get("rootId"));
                out.add(notice(c.get("id"), me, TYPE_COMMENT, c.get("createTime"),
                        noticeData(store, store.user((String) c.get("userId")), mine, c.get("content"), c.get("id"))));
            }
        }
        for (Map<String, Object> like : store.table("like")) {
            Map<String, Object> mine = commentRow(store, like.get("commentId"));
            if (mine != null && me.equals(mine.get("userId")) && !me.equals(like.get("userId"))) {
                out.add(notice(like.get("id"), me, TYPE_PRAISE, like.get("createTime"),
                        noticeData(store, store.user((String) like.get("userId")), mine, null, mine.get("id"))));
            }
        }
        for (Map<String, Object> d : store.table("diary")) {
            if (me.equals(d.get("qid"))) {
                for (Object liker : (List<?>) d.get("likedBy")) {
                    Map<String, Object> data = noticeData(store, store.user((String) liker), null, d.get("content"), null);
                    data.put("diary", Map.of("id", d.get("id"), "content", String.valueOf(d.get("content"))));
                    out.add(notice(d.get("id") + "-" + liker, me, TYPE_DYNAMIC_PRAISE, d.get("createTime"), data));
                }
            }
        }
        out.sort((a, b) -> Long.compare(((Number) b.get("createTime")).longValue(), ((Number) a.get("createTime")).longValue()));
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
            Map<Integer, Map<String, Object>> byType = new LinkedHashMap<>();
            for (Map<String, Object> n : notices(req.store, req.me().id)) {
                Map<String, Object> row = byType.get((Integer) n.get("businessType"));
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("businessType", n.get("businessType"));
                    row.put("amount", 0);
                    row.put("time", n.get("createTime"));
                    row.put("latestData", n.get("data"));
                    byType.put((Integer) n.get("businessType"), row);
                }
                row.put("amount", (Integer) row.get("amount") + 1);
            }
            return new ArrayList<>(byType.values());
        });
        server.route("/api/notice/listUserNotices", req -> {
            List<String> types = req.list("businessType");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : notices(req.store, req.me().id)) {
                if (types.isEmpty() || types.contains(String.valueOf(n.get("businessType")))) {
                    Map<String, Object> row = new LinkedHashMap<>(n);
                    row.put("data", JSON.toJSONString(n.get("data")));
                    rows.add(row);
                }
            }
            int size = Math.max(1, req.num("pageSize", 20));
            int page = Math.max(1, req.num("currentPage", 1));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("currentPage", page);
            m.put("pageSize", size);
            m.put("totalCount", rows.size());
            m.put("totalPages", (rows.size() + size - 1) / size);
            m.put("list", rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
            return m;
        });
    }
}
