package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bookshelf and online-reading endpoints of the API stand-in (BookshelfApi): shelf sync, the
 * chapter catalogue, chapter text (encoded as the app's ContentDecoder reads it) and the purchases,
 * each checked against the stored balance.
 */
final class ReadingHandlers {

    /** Days a bought chapter's text may stay in the app's cache (expireTime, seconds from now). */
    static final int CACHE_SECONDS = 7 * 24 * 3600;

    private ReadingHandlers() {
    }

    static Map<String, Object> catalogItem(Store store, Store.User user, Store.Chapter ch) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ch.id);
        m.put("name", ch.name);
        m.put("isFree", ch.free);
        m.put("price", ch.price);
        m.put("size", ch.text.length());
        m.put("isbuyed", !ch.free && store.owns(user, ch));
        return m;
    }

    /** One chapter as payread/paybuy answer it: the text when owned, else the price and a preview. */
    static Map<String, Object> chapterText(Store store, Store.User user, Store.Chapter ch) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ch.id);
        m.put("bookId", ch.bookId);
        m.put("name", ch.name);
        if (store.owns(user, ch)) {
            m.put("isbuyed", true);
            m.put("content", Store.encodeContent(ch.text));
            m.put("key", Store.md5(ch.id + (user == null ? "" : user.id)).substring(0, 8));
            m.put("expireTime", CACHE_SECONDS);
            m.put("remark", "");
        } else {
            String preview = ch.text.substring(0, Math.max(1, ch.text.indexOf('\n') > 0 ? ch.text.indexOf('\n') : ch.text.length() / 3));
            m.put("isbuyed", false);
            m.put("chargeType", store.book(ch.bookId).info.getIntValue("chargeType"));
            m.put("price", ch.price);
            m.put("priceUnit", 1);
            m.put("displayContent", preview);
            // The app keeps the text and unlocks it with the key a purchase answers.
            m.put("content", Store.encodeContent(ch.text));
        }
        return m;
    }

    static Map<String, Object> balances(Store.User user, List<Map<String, Object>> chapters) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accBalance", user == null ? -1 : user.acc);
        m.put("couponBalance", user == null ? -1 : user.coupon);
        m.put("chapters", chapters);
        return m;
    }

    /**
     * Batch sizes with the percent of the full price they cost; BatchPayDiscountResult configs
     * carry it as a fraction (90 as 0.9).
     */
    static final int[][] BATCH_DISCOUNTS = {{3, 90}, {50, 80}};
    /** Percent of the full price that buying all remaining chapters at once costs. */
    static final int WHOLE_DISCOUNT = 80;

    /** Percent of the full price a batch of this many chapters costs. */
    static int discount(int count) {
        int percent = 100;
        for (int[] d : BATCH_DISCOUNTS) {
            if (count >= d[0]) {
                percent = d[1];
            }
        }
        return percent;
    }

    /** Buys the chapters the user does not own yet; returns them. Fails on a short balance. */
    static List<Store.Chapter> buy(Req req, Store.User me, List<Store.Chapter> wanted, int percent) {
        List<Store.Chapter> toBuy = new ArrayList<>();
        int price = 0;
        for (Store.Chapter ch : wanted) {
            if (!req.store.owns(me, ch)) {
                toBuy.add(ch);
                price += ch.price;
            }
        }
        if (!toBuy.isEmpty()) {
            req.store.charge(me, price * percent / 100, toBuy.size() > 1 ? "批量购买" : "章节购买",
                    toBuy.get(0).bookId, toBuy.get(0).id);
        }
        for (Store.Chapter ch : toBuy) {
            me.boughtChapters.add(ch.id);
        }
        return toBuy;
    }

    static List<Map<String, Object>> bought(Req req, Store.User me, List<Store.Chapter> chapters) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Chapter ch : chapters) {
            out.add(chapterText(req.store, me, ch));
        }
        return out;
    }

    static List<Store.Chapter> chapters(Req req, List<String> ids) {
        List<Store.Chapter> out = new ArrayList<>();
        for (String id : ids) {
            out.add(req.store.chapter(id));
        }
        return out;
    }

    static Map<String, Object> shelfEntry(Store store, String bookId) {
        JSONObject info = store.book(bookId).info;
        Store.Book book = store.book(bookId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bid", bookId);
        m.put("name", info.getString("name"));
        m.put("cover", info.getString("coverUrl"));
        m.put("upchapter", book.chapters.get(book.chapters.size() - 1).name);
        m.put("upchapter_time", info.getLongValue("bookUpdateTime") / 1000);
        m.put("chapters_count", book.chapters.size());
        m.put("is_serial", info.getIntValue("status") == 1 ? 1 : 0);
        return m;
    }

    static void register(ApiServer server) {
        server.route("/api/getChapList", req -> {
            Store.Book book = req.store.book(req.need("bookId"));
            Store.User user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Chapter ch : book.chapters) {
                list.add(catalogItem(req.store, user, ch));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bookInfo", book.info);
            m.put("chapters", list);
            return m;
        });
        server.route("/api/payread", req -> {
            Store.User user = req.user();
            List<String> ids = req.list("chapterIds");
            if (ids.isEmpty()) {
                ids = req.list("chapterId");
            }
            return balances(user, bought(req, user, chapters(req, ids)));
        });
        server.route("/api/paybuy", req -> {
            Store.User me = req.me();
            List<String> ids = req.list("chapterIds");
            if (ids.isEmpty()) {
                ids = req.list("chapterId");
            }
            List<Store.Chapter> wanted = chapters(req, ids);
            buy(req, me, wanted, 100);
            return balances(me, bought(req, me, wanted));
        });
        server.route("/api/batchPayDiscount", req -> {
            Store.Book book = req.store.book(req.need("bookId"));
            List<Map<String, Object>> configs = new ArrayList<>();
            for (int[] d : BATCH_DISCOUNTS) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("num", d[0]);
                c.put("discount", d[1] / 100.0);
                configs.add(c);
            }
            Map<String, Object> limit = new LinkedHashMap<>();
            limit.put("open", 0);
            limit.put("configs", new ArrayList<>());
            Map<String, Object> whole = new LinkedHashMap<>();
            whole.put("open", book.info.getIntValue("chargeType") != 0);
            whole.put("discount", book.info.getIntValue("chargeType") == 2 ? 100 : WHOLE_DISCOUNT);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("open", 1);
            m.put("configs", configs);
            m.put("limitDiscount", limit);
            m.put("payWhole", whole);
            return m;
        });
        server.route("/api/batchPay", req -> {
            Store.User me = req.me();
            Store.Book book = req.store.book(req.need("bookId"));
            List<Store.Chapter> wanted = new ArrayList<>();
            int count = req.num("chapterCount", 0);
            if (count > 0) {
                boolean started = false;
                for (Store.Chapter ch : book.chapters) {
                    started |= ch.id.equals(req.need("chapterId"));
                    if (started && wanted.size() < count) {
                        wanted.add(ch);
                    }
                }
            } else {
                wanted = chapters(req, req.list("chapterId"));
            }
            int unowned = 0;
            for (Store.Chapter ch : wanted) {
                unowned += req.store.owns(me, ch) ? 0 : 1;
            }
            buy(req, me, wanted, discount(unowned));
            return balances(me, bought(req, me, wanted));
        });
        server.route("/api/payWholeBook", req -> {
            // A whole-book title sells at its book price; otherwise every chapter from chapterId on
            // that the user lacks, at the whole-purchase discount.
            Store.User me = req.me();
            Store.Book book = req.store.book(req.need("bookId"));
            List<Store.Chapter> rest = new ArrayList<>();
            if (book.info.getIntValue("chargeType") == 2) {
                if (!me.boughtBooks.contains(book.id())) {
                    req.store.charge(me, book.info.getIntValue("price"), "全本购买", book.id(), null);
                    me.boughtBooks.add(book.id());
                }
            } else {
                String from = req.str("chapterId");
                boolean started = from == null;
                for (Store.Chapter ch : book.chapters) {
                    started |= ch.id.equals(from);
                    if (started) {
                        rest.add(ch);
                    }
                }
                buy(req, me, rest, WHOLE_DISCOUNT);
            }
            return balances(me, bought(req, me, rest));
        });
        server.route("/apiPay/payBuyRose", req -> {
            // One rose opens one chapter.
            Store.User me = req.me();
            Store.Chapter ch = req.store.chapter(req.need("chapterId"));
            if (!req.store.owns(me, ch)) {
                if (me.rose + me.roseCoupon < 1) {
                    throw new ApiServer.Fail(ApiServer.STATUS_BALANCE_LOW, "玫瑰不足");
                }
                if (me.roseCoupon > 0) {
                    me.roseCoupon--;
                } else {
                    me.rose--;
                }
                me.boughtChapters.add(ch.id);
            }
            Map<String, Object> m = balances(me, bought(req, me, List.of(ch)));
            m.put("rose", me.rose);
            m.put("rose_coupon", me.roseCoupon);
            return m;
        });
        server.route("/apiBookshelf/addBookshelf", req -> {
            Store.User me = req.me();
            String bookId = req.store.book(req.need("bookId")).id();
            Map<String, Object> entry = shelfEntry(req.store, bookId);
            entry.put("mod_time", System.currentTimeMillis() / 1000);
            me.shelf.put(bookId, entry);
            return entry;
        });
        server.route("/apiBookshelf/delBookshelf", req -> {
            Store.User me = req.me();
            for (String id : req.list("bookId")) {
                me.shelf.remove(id);
            }
            return "";
        });
        server.route("/apiBookshelf/syncBookshelf", req -> {
            Store.User me = req.me();
            String sent = req.str("bookshelf");
            JSONObject data = sent == null ? null : JSON.parseObject(sent).getJSONObject("data");
            JSONArray local = data == null ? null : data.getJSONArray("book_1");
            if (local != null) {
                for (int i = 0; i < local.size(); i++) {
                    JSONObject rec = local.getJSONObject(i);
                    String bid = rec.getString("bid");
                    if (!req.store.books.containsKey(bid)) {
                        continue;
                    }
                    Map<String, Object> have = me.shelf.get(bid);
                    long mod = rec.getLongValue("mod_time");
                    if (have != null && ((Number) have.getOrDefault("mod_time", 0L)).longValue() > mod) {
                        continue;
                    }
                    if (rec.getBooleanValue("isDeleted")) {
                        me.shelf.remove(bid);
                        continue;
                    }
                    Map<String, Object> entry = shelfEntry(req.store, bid);
                    entry.put("mod_time", mod);
                    for (String k : new String[] {"latestreadtime", "latestreadtitle", "latestreadcid", "latestreadcindex", "latestreadoffset"}) {
                        if (rec.containsKey(k)) {
                            entry.put(k, rec.get(k));
                        }
                    }
                    me.shelf.put(bid, entry);
                }
            }
            return new ArrayList<>(me.shelf.values());
        });
        server.route("/comment/getCountByChapterId", req -> {
            String chapterId = req.store.chapter(req.need("chapterId")).id;
            int n = 0;
            for (Map<String, Object> c : req.store.table("comment")) {
                n += chapterId.equals(c.get("chapterId")) ? 1 : 0;
            }
            return Map.of("count", n);
        });
        server.route("/api/getRewardCountByBookId", req -> {
            String bookId = req.store.book(req.need("bookId")).id();
            int n = 0;
            for (Map<String, Object> r : req.store.table("reward")) {
                n += bookId.equals(r.get("bookId")) ? 1 : 0;
            }
            return Map.of("count", n);
        });
        server.route("/api/getLastPageBook", req -> {
            // The end page recommends the other books of the same category first, then the rest.
            Store.Book book = req.store.book(req.need("bookId"));
            List<Object> same = new ArrayList<>();
            List<Object> others = new ArrayList<>();
            for (Store.Book b : req.store.books.values()) {
                if (b != book) {
                    JSONObject r = (JSONObject) b.info.clone();
                    r.put("words", String.valueOf(b.info.getIntValue("wordCount")));
                    r.put("typeName", b.info.getString("topCategoryName"));
                    (b.info.getString("catId").equals(book.info.getString("catId")) ? same : others).add(r);
                }
            }
            same.addAll(others);
            return same;
        });
        server.route("/api/bookshelf/recommend", req -> {
            Store.User user = req.user();
            List<Object> out = new ArrayList<>();
            for (Store.Book book : req.store.books.values()) {
                if (user == null || !user.shelf.containsKey(book.id())) {
                    out.add(book.info);
                }
            }
            return out;
        });
    }
}
