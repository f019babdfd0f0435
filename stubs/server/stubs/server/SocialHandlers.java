package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Social endpoints of the API stand-in (SocialApi, DynamicApi, RoseApi): profiles, follows,
 * blacklist, photo and voice diaries with likes, and roses bought with coins and sent to a user.
 */
final class SocialHandlers {

    private SocialHandlers() {
    }

    static boolean follows(Store store, String from, String to) {
        for (Map<String, Object> r : store.table("follow")) {
            if (from.equals(r.get("from")) && to.equals(r.get("to"))) {
                return true;
            }
        }
        return false;
    }

    /** A chat between two users is open once either has sent the other a rose. */
    static boolean unlocked(Store store, String a, String b) {
        for (Map<String, Object> r : store.table("flower")) {
            if ((a.equals(r.get("from")) && b.equals(r.get("to"))) || (b.equals(r.get("from")) && a.equals(r.get("to")))) {
                return true;
            }
        }
        return false;
    }

    static List<Map<String, Object>> diariesOf(Store store, String qid, int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : store.table("diary")) {
            if ((qid == null || qid.equals(d.get("qid"))) && (type == 0 || type == (Integer) d.get("type"))) {
                out.add(0, d);
            }
        }
        return out;
    }

    /** Leaves out the diaries of users the viewer has blacklisted. */
    static List<Map<String, Object>> visible(Req req, List<Map<String, Object>> rows) {
        Store.User viewer = req.user();
        if (viewer == null) {
            return rows;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : rows) {
            boolean blocked = false;
            for (Map<String, Object> b : req.store.table("black")) {
                blocked |= viewer.id.equals(b.get("from")) && d.get("qid").equals(b.get("to"));
            }
            if (!blocked) {
                out.add(d);
            }
        }
        return out;
    }

    static Map<String, Object> profile(Store store, Store.User user, Store.User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("qid", user.id);
        m.put("imageid", user.avatar);
        m.put("nickname", user.nick);
        m.put("sex", user.sex);
        m.put("birthday", user.birthday);
        m.put("yearPublic", user.isPublic);
        m.put("locationCity", user.city);
        m.put("intro", user.intro);
        m.put("personalIntro", user.intro);
        for (Map<String, Object> r : store.table("tag")) {
            if (user.id.equals(r.get("userId"))) {
                m.put("tag", r.get("tags"));
            }
        }
        int followers = 0;
        for (Map<String, Object> r : store.table("follow")) {
            followers += user.id.equals(r.get("to")) ? 1 : 0;
        }
        m.put("followCount", followers);
        m.put("diaryCount", diariesOf(store, user.id, 0).size());
        m.put("photoCount", diariesOf(store, user.id, 1).size());
        m.put("voiceCount", diariesOf(store, user.id, 2).size());
        m.put("bookCount", user.shelf.size());
        if (viewer != null) {
            m.put("isFollow", follows(store, viewer.id, user.id));
        }
        return m;
    }

    static Map<String, Object> diaryView(Store store, Map<String, Object> d, Store.User viewer) {
        Map<String, Object> v = new LinkedHashMap<>(d);
        @SuppressWarnings("unchecked")
        List<String> likes = (List<String>) d.get("likedBy");
        v.remove("likedBy");
        v.put("likeCount", likes.size());
        v.put("isLike", viewer != null && likes.contains(viewer.id));
        Store.User author = store.user((String) d.get("qid"));
        v.put("nickname", author.nick);
        v.put("imageid", author.avatar);
        v.put("sex", author.sex);
        v.put("isFollow", viewer != null && follows(store, viewer.id, author.id));
        return v;
    }

    static Map<String, Object> diaryPage(Req req, List<Map<String, Object>> rows) {
        long before = req.num("lastCreateTime", 0);
        int size = Math.max(1, req.num("pageSize", 20));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : rows) {
            if ((before <= 0 || ((Number) d.get("createTime")).longValue() < before) && list.size() < size) {
                list.add(diaryView(req.store, d, req.user()));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", rows.size());
        m.put("list", list);
        return m;
    }

    static Map<String, Object> diary(Store store, String id) {
        for (Map<String, Object> d : store.table("diary")) {
            if (d.get("id").equals(id)) {
                return d;
            }
        }
        throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "日记不存在");
    }

    static Map<String, Object> userList(Req req, String table, String me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : req.store.table(table)) {
            if (me.equals(r.get("from"))) {
                list.add(0, profile(req.store, req.store.user((String) r.get("to")), req.user()));
            }
        }
        return AccountHandlers.page(req, list);
    }

    static String psign(int num, int price) {
        return Store.md5("rose:" + num + ":" + price).substring(0, 16);
    }

    static void register(ApiServer server) {
        registerMore(server);
        server.route("/apiUser/getPersonInfo", req -> profile(req.store, req.me(), req.me()));
        server.route("/apiUser/getUserInfo", req -> profile(req.store, req.store.user(req.need("qid")), req.user()));
        server.route("/apiUser/followUser", req -> {
            Store.User me = req.me();
            String to = req.store.user(req.need("qid")).id;
            if (to.equals(me.id)) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "不能关注自己");
            }
            if (!follows(req.store, me.id, to)) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("from", me.id);
                r.put("to", to);
                req.store.insert("follow", r);
            }
            return "";
        });
        server.route("/apiUser/unfollowUser", req -> {
            String me = req.me().id;
            String to = req.need("qid");
            req.store.table("follow").removeIf(r -> me.equals(r.get("from")) && to.equals(r.get("to")));
            return "";
        });
        server.route("/apiUser/getMyFollowUserList", req -> userList(req, "follow", req.me().id));
        server.route("/apiUser/addBlacklist", req -> {
            Store.User me = req.me();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("from", me.id);
            r.put("to", req.store.user(req.need("qid")).id);
            req.store.table("black").removeIf(x -> me.id.equals(x.get("from")) && r.get("to").equals(x.get("to")));
            req.store.insert("black", r);
            return "";
        });
        server.route("/apiUser/removeBlacklist", req -> {
            String me = req.me().id;
            String to = req.need("qid");
            req.store.table("black").removeIf(r -> me.equals(r.get("from")) && to.equals(r.get("to")));
            return "";
        });
        server.route("/apiUser/getMyBlacklist", req -> userList(req, "black", req.me().id));
        server.route("/apiDiary/uploadPhoto", req -> upload(server, req, "photo", "image", ".jpg"));
        server.route("/apiDiary/uploadVoice", req -> upload(server, req, "voice", "voice", ".amr"));
        server.route("/apiDiary/addPhotoDiary", req -> addDiary(req, 1, "photos"));
        server.route("/apiDiary/addVoiceDiary", req -> addDiary(req, 2, "voices"));
        server.route("/apiDiary/getUserDiaryList", req -> diaryPage(req, diariesOf(req.store, req.need("qid"), 0)));
        server.route("/apiDiary/getUserPhotoList", req -> {
            // One {id, url} per photo of the user's photo diaries (id: its upload's), newest first, older than lastId.
            List<Object> urls = new ArrayList<>();
            for (Map<String, Object> d : diariesOf(req.store, req.need("qid"), 1)) {
                for (Object res : (List<?>) d.get("resourceList")) {
                    urls.add(((Map<?, ?>) res).get("url"));
                }
            }
            long last = req.num("lastId", 0);
            List<Object> photos = new ArrayList<>();
            for (Map<String, Object> up : req.store.table("upload")) {
                long id = Long.parseLong((String) up.get("id"));
                if (urls.contains(up.get("url")) && (last <= 0 || id < last)) {
                    photos.add(0, Map.of("id", id, "url", up.get("url")));
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("total", urls.size());
            m.put("list", photos.subList(0, Math.min(photos.size(), Math.max(1, req.num("pageSize", 20)))));
            return m;
        });
        server.route("/apiDiary/getUserVoiceList", req -> diaryPage(req, diariesOf(req.store, req.need("qid"), 2)));
        server.route("/apiDiary/getNearbyDiaryList", req -> diaryPage(req, visible(req, diariesOf(req.store, null, 0))));
        server.route("/apiDiary/getNearbyPhotoDiaryList", req -> diaryPage(req, visible(req, diariesOf(req.store, null, 1))));
        server.route("/apiDiary/getMyFollowUserDiaryList", req -> {
            String me = req.me().id;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : visible(req, diariesOf(req.store, null, 0))) {
                if (follows(req.store, me, (String) d.get("qid"))) {
                    rows.add(d);
                }
            }
            return diaryPage(req, rows);
        });
        server.route("/apiDiary/likeDiary", req -> {
            Store.User me = req.me();
            @SuppressWarnings("unchecked")
            List<String> likes = (List<String>) diary(req.store, req.need("diaryId")).get("likedBy");
            if (likes.contains(me.id)) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "已经赞过了");
            }
            likes.add(me.id);
            return "";
        });
        server.route("/apiDiary/deleteDiary", req -> {
            Map<String, Object> d = diary(req.store, req.need("diaryId"));
            if (!req.me().id.equals(d.get("qid"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "只能删除自己的日记");
            }
            req.store.table("diary").remove(d);
            return "";
        });
        server.route("/apiGreet/getProduct", req -> {
            List<Object> list = new ArrayList<>();
            for (Object o : req.store.rosePacks) {
                int num = ((JSONObject) o).getIntValue("num");
                int price = ((JSONObject) o).getIntValue("price");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("num", num);
                m.put("price", price);
                m.put("oriPrice", price);
                m.put("productName", num + "朵玫瑰");
                m.put("psign", psign(num, price));
                list.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            // GetRosePriceResult: the roses the asker holds.
            m.put("quota", req.user() == null ? 0 : req.user().rose);
            return m;
        });
        server.route("/apiGreet/sendFlower", req -> {
            Store.User me = req.me();
            Store.User to = req.store.user(req.need("toQid"));
            int num = req.num("num", 0);
            int price = req.num("price", -1);
            boolean onSale = false;
            for (Object o : req.store.rosePacks) {
                onSale |= ((JSONObject) o).getIntValue("num") == num && ((JSONObject) o).getIntValue("price") == price;
            }
            if (!onSale || !psign(num, price).equals(req.str("psign"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "商品信息无效");
            }
            // wq 1: the sender holds the pack's roses and gives those (ChatPresentRosePanel); else he buys them.
            if (req.num("wq", 0) == 1) {
                if (me.rose < num) {
                    throw new ApiServer.Fail(ApiServer.STATUS_BALANCE_LOW, "玫瑰不足");
                }
                me.rose -= num;
                return Map.of("flowerId", flower(req.store, me, to, num).get("id"));
            }
            req.store.charge(me, price, "玫瑰", null, null);
            Map<String, Object> f = flower(req.store, me, to, num);
            Map<String, Object> deal = new LinkedHashMap<>();
            deal.put("userId", me.id);
            deal.put("num", num);
            deal.put("amount", price);
            deal.put("status", 1);
            deal.put("send_time", f.get("createTime"));
            req.store.insert("deal", deal);
            return Map.of("flowerId", f.get("id"));
        });
        server.route("/apiGreet/sendGiftFlower", req -> {
            Store.User me = req.me();
            Store.User to = req.store.user(req.need("to_qid"));
            if (me.rose < 1) {
                throw new ApiServer.Fail(ApiServer.STATUS_BALANCE_LOW, "玫瑰不足");
            }
            me.rose--;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("flowerId", flower(req.store, me, to, 1).get("id"));
            m.put("num", 1);
            return m;
        });
        server.route("/apiGreet/getFlower", req -> {
            Store.User me = req.me();
            for (Map<String, Object> f : req.store.table("flower")) {
                if (f.get("id").equals(req.need("flowerId")) && me.id.equals(f.get("to"))) {
                    if (f.put("received", true) == Boolean.FALSE) {
                        me.rose += (Integer) f.get("num");
                    }
                    return AccountHandlers.wallet(me);
                }
            }
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "玫瑰不存在");
        });
        server.route("/apiGreet/getValidFlowers", req -> {
            Store.User me = req.me();
            Map<String, Map<String, Object>> byQid = new LinkedHashMap<>();
            for (Map<String, Object> f : req.store.table("flower")) {
                if (me.id.equals(f.get("to")) && f.get("received") == Boolean.FALSE) {
                    Map<String, Object> v = byQid.computeIfAbsent((String) f.get("from"), k -> new LinkedHashMap<>(Map.of("qid", k, "num", 0)));
                    v.put("num", (Integer) v.get("num") + (Integer) f.get("num"));
                }
            }
            return Map.of("list", new ArrayList<>(byQid.values()));
        });
        server.route("/apiGreet/getMyReceivedFlowerList", req -> {
            Store.User me = req.me();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> f : req.store.table("flower")) {
                if (me.id.equals(f.get("to")) && f.get("received") == Boolean.TRUE) {
                    Store.User from = req.store.user((String) f.get("from"));
                    Map<String, Object> v = new LinkedHashMap<>();
                    v.put("qid", from.id);
                    v.put("nickname", from.nick);
                    v.put("imageid", from.avatar);
                    v.put("num", f.get("num"));
                    v.put("send_time", String.valueOf(f.get("createTime")));
                    list.add(0, v);
                }
            }
            return Map.of("list", list);
        });
        server.route("/apiGreet/getTotalFlower", req -> {
            int total = 0;
            for (Map<String, Object> f : req.store.table("flower")) {
                total += req.me().id.equals(f.get("to")) && f.get("received") == Boolean.TRUE ? (Integer) f.get("num") : 0;
            }
            return Map.of("total", total);
        });
        server.route("/apiGreet/getChatInfo", req -> {
            Store.User me = req.me();
            String peer = req.store.user(req.need("toQid")).id;
            long last = 0;
            for (Map<String, Object> m : req.store.table("im")) {
                if (ImRelay.sessionId(me.id, peer).equals(m.get("chatId"))) {
                    last = ((Number) m.get("ts")).longValue();
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("isUnlock", unlocked(req.store, me.id, peer));
            m.put("lastTime", last);
            return m;
        });
    }

    static Map<String, Object> brief(Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("qid", u.id);
        m.put("imageid", u.avatar);
        m.put("nickname", u.nick);
        m.put("sex", u.sex);
        return m;
    }

    /** Extra social endpoints: avatars, likes, mentions, tags, new-diary check, posts, ads. */
    static void registerMore(ApiServer server) {
        server.route("/apiDiary/getNearbyUserAvatar", req -> {
            List<Object> list = new ArrayList<>();
            Store.User viewer = req.user();
            for (Store.User u : req.store.users.values()) {
                if ((viewer == null || !viewer.id.equals(u.id)) && list.size() < Math.max(1, req.num("pageSize", 20))) {
                    list.add(brief(u));
                }
            }
            return Map.of("list", list);
        });
        server.route("/apiDiary/likeRecordList", req -> {
            List<Object> list = new ArrayList<>();
            for (Object id : (List<?>) diary(req.store, req.need("diaryId")).get("likedBy")) {
                list.add(0, brief(req.store.user((String) id)));
            }
            return Map.of("list", list);
        });
        server.route("/apiDiary/getRemindUserList", req -> {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> r : req.store.table("follow")) {
                if (req.me().id.equals(r.get("from"))) {
                    users.add(brief(req.store.user((String) r.get("to"))));
                }
            }
            return Map.of("list", List.of(Map.of("title", "我的关注", "user", users)));
        });
        server.route("/apiDiary/hasNewFollowUserDiary", req -> {
            long since = req.num("time", 0);
            String me = req.me().id;
            for (Map<String, Object> d : diariesOf(req.store, null, 0)) {
                if (follows(req.store, me, (String) d.get("qid")) && ((Number) d.get("createTime")).longValue() > since) {
                    return Map.of("imageid", String.valueOf(req.store.user((String) d.get("qid")).avatar));
                }
            }
            return new LinkedHashMap<>();
        });
        server.route("/apiDiary/getExampleDiaryList", req -> {
            List<Map<String, Object>> rows = new ArrayList<>(diariesOf(req.store, null, req.num("type", 0)));
            rows.sort((a, b) -> ((List<?>) b.get("likedBy")).size() - ((List<?>) a.get("likedBy")).size());
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> d : rows.subList(0, Math.min(3, rows.size()))) {
                list.add(diaryView(req.store, d, null));
            }
            return Map.of("list", list);
        });
        server.route("/apiDiary/queryDiaryList", req -> {
            // type is the direction: 0 newer than startId, 1 older than endId, 2 the newest page.
            int direction = req.num("type", 2);
            long start = Long.parseLong(req.str("startId") == null ? "0" : req.str("startId"));
            long end = Long.parseLong(req.str("endId") == null ? "0" : req.str("endId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : visible(req, diariesOf(req.store, null, 0))) {
                long id = Long.parseLong((String) d.get("id"));
                if ((direction == 0 && start > 0 && id <= start) || (direction == 1 && end > 0 && id >= end)) {
                    continue;
                }
                rows.add(d);
            }
            return diaryPage(req, rows);
        });
        server.route("/apiConfig/getTagConfig", req -> {
            List<Object> groups = new ArrayList<>();
            for (Object o : req.store.categories) {
                groups.add(Map.of("name", "喜欢的" + ((Map<?, ?>) o).get("name"), "tags", tagsOf(req.store, (String) ((Map<?, ?>) o).get("id"))));
            }
            return Map.of("list", groups);
        });
        server.route("/apiUser/addTag", req -> {
            Store.User me = req.me();
            req.store.table("tag").removeIf(r -> me.id.equals(r.get("userId")));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("userId", me.id);
            r.put("tags", req.need("tag"));
            req.store.insert("tag", r);
            return "";
        });
        server.route("/apiGreet/inviteAddTag", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("from", req.me().id);
            r.put("to", req.store.user(req.need("to_qid")).id);
            req.store.insert("tagInvite", r);
            return "";
        });
        server.route("/apiJobs", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> j : req.store.table("roseJob")) {
                list.add(j);
            }
            return Map.of("list", list);
        });
        server.route("/apiCommunity/getUserPostList", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : req.store.table("post")) {
                if (req.need("qid").equals(p.get("qid"))) {
                    rows.add(0, p);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("total", rows.size());
            m.put("list", rows);
            return m;
        });
        server.route("/apiCommunity/deletePost", req -> {
            String me = req.me().id;
            if (!req.store.table("post").removeIf(p -> p.get("id").equals(req.need("postId")) && me.equals(p.get("qid")))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "帖子不存在");
            }
            return "";
        });
        server.route("/apiReport/reportCommunityPost", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("from", req.me().id);
            r.put("postId", req.need("id"));
            req.store.insert("report", r);
            return "";
        });
        server.route("/apiAd", req -> Map.of("list", req.store.table("ad")));
    }

    /** Tag choices of one category: its books' names. */
    static List<String> tagsOf(Store store, String catId) {
        List<String> tags = new ArrayList<>();
        for (Store.Book b : store.books.values()) {
            if (catId.equals(b.info.getString("catId"))) {
                tags.add(b.info.getString("name"));
            }
        }
        return tags;
    }

    static Map<String, Object> upload(ApiServer server, Req req, String field, String folder, String ext) {
        String key = folder + "/" + req.me().id + "_" + req.store.newId() + ext;
        req.store.files.put(key, java.util.Base64.getMimeDecoder().decode(req.need(field)));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("url", server.fileUrl(key));
        res.put("thumbUrl", server.fileUrl(key));
        res.put("width", req.num("width", 0));
        res.put("height", req.num("height", 0));
        res.put("time", req.num("time", 0));
        req.store.insert("upload", res);
        return Map.of("url", res.get("url"));
    }

    static Map<String, Object> flower(Store store, Store.User from, Store.User to, int num) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("from", from.id);
        f.put("to", to.id);
        f.put("num", num);
        f.put("received", false);
        return store.insert("flower", f);
    }

    static Object addDiary(Req req, int type, String resourceKey) {
        Store.User me = req.me();
        List<Map<String, Object>> resources = new ArrayList<>();
        String sent = req.str(resourceKey);
        if (sent != null) {
            for (Object o : JSON.parseArray(sent)) {
                Map<String, Object> res = new LinkedHashMap<>(Map.of("url", String.valueOf(o)));
                for (Map<String, Object> up : req.store.table("upload")) {
                    if (up.get("url").equals(o)) {
                        res.putAll(up);
                        res.remove("id");
                        res.remove("createTime");
                    }
                }
                resources.add(res);
            }
        }
        if (resources.isEmpty() && req.str("content") == null) {
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "内容不能为空");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("qid", me.id);
        d.put("type", type);
        d.put("content", req.str("content"));
        d.put("resourceList", resources);
        d.put("locationCity", req.str("location"));
        d.put("likedBy", new ArrayList<String>());
        req.store.insert("diary", d);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.get("id"));
        m.put("finish_job", 0);
        return m;
    }
}
