package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

/**
 * The API stand-in's in-memory state, seeded from stubs/server/data/seed.json (books with chapters,
 * categories). Users start with the balance the app's own rules give a new account: nothing; only
 * the chapters a user buys, the tasks he finishes and a test's own {@link #credit} change it.
 */
public final class Store {

    public static final class User {
        public String id, u, s, userKey, mobile, email, nick, avatar, birthday, imei;
        public String country, province, city, intro;
        /** Vote tickets a test granted, by vote type (1 monthly, 2 recommend). */
        public final Map<Integer, Integer> grantedTickets = new HashMap<>();
        /** Growth points from finished tasks. */
        public int exp;
        public int sex, isPublic = 1, supportType;
        public int acc, coupon, rose, roseCoupon;
        public long createTime, lastLoginTime, modifyTime;
        public final Set<String> boughtChapters = new LinkedHashSet<>();
        public final Set<String> boughtBooks = new LinkedHashSet<>();
        public final Map<String, Map<String, Object>> shelf = new LinkedHashMap<>();
        /** Task id -> day (epoch days) its reward was last paid. */
        public final Map<Integer, Long> tasksPaid = new HashMap<>();
        /** Task id -> times its reward was paid (the task's conds: for the daily sign-in, the days signed). */
        public final Map<Integer, Integer> taskTimes = new HashMap<>();
    }

    public static final class Chapter {
        public String id, bookId, name, text;
        public boolean free;
        public int price;
    }

    public static final class Book {
        public JSONObject info;
        public final List<Chapter> chapters = new ArrayList<>();

        public String id() {
            return info.getString("id");
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextId = 100000;

    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> mobileCodes = new HashMap<>();
    final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    final Map<String, Book> books = new LinkedHashMap<>();
    final Map<String, Chapter> chapters = new HashMap<>();
    /** Uploaded media by object key (ApiServer serves them under /oss/). */
    final Map<String, byte[]> files = new HashMap<>();
    final JSONArray categories;
    /** Tasks a user can finish for a reward (GetTask fields plus "needs": shelf, mobile or bought). */
    final JSONArray tasks;
    /** Recharge amounts on offer (yuan) and rose packs on sale ({num, price in coins}). */
    final JSONArray rechargePlans, rosePacks;
    /** The discover tab's module rows (DiscoverApi.getModuleList). */
    final JSONArray modules;
    /** The recharge gift activity on now (ChargeGiftResultWrapper's fields); it runs for its days from the start. */
    final JSONObject chargeActivity;
    /** A new reader's tasks by day (day 0 for the whole period), with the list's taskVer and notice. */
    final JSONObject newUserTasks;
    /** Plain web pages the app opens, by path: a title and its sections. */
    final JSONObject pages;
    /** Per-part rows (comments, diaries, roses, notices ...), each list in insertion order. */
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    private Store(JSONObject seed) {
        categories = seed.getJSONArray("categories");
        tasks = seed.getJSONArray("tasks");
        modules = seed.getJSONArray("modules");
        rechargePlans = seed.getJSONArray("rechargePlans");
        rosePacks = seed.getJSONArray("rosePacks");
        chargeActivity = seed.getJSONObject("chargeActivity");
        chargeActivity.put("expire_time", System.currentTimeMillis() / 1000 + chargeActivity.getLongValue("days") * 86400);
        newUserTasks = seed.getJSONObject("newUserTasks");
        pages = seed.getJSONObject("pages");
        for (Object o : seed.getJSONArray("books")) {
            JSONObject b = (JSONObject) o;
            Book book = new Book();
            JSONArray chs = (JSONArray) b.remove("chapters");
            book.info = b;
            for (int i = 0; i < chs.size(); i++) {
                JSONObject c = chs.getJSONObject(i);
                Chapter ch = new Chapter();
                ch.id = book.id() + String.format("%03d", i + 1);
                ch.bookId = book.id();
                ch.name = c.getString("name");
                ch.text = c.getString("text");
                ch.free = b.getIntValue("chargeType") == 0 || c.getBooleanValue("free");
                ch.price = ch.free ? 0 : Math.max(1, ch.text.length() * b.getIntValue("pricePerKiloWord") / 1000);
                book.chapters.add(ch);
                chapters.put(ch.id, ch);
            }
            b.put("chapterNum", chs.size());
            b.put("firstChapterId", book.chapters.get(0).id);
            b.put("firstChapterName", book.chapters.get(0).name);
            int words = 0;
            for (Chapter ch : book.chapters) {
                words += ch.text.length();
            }
            b.put("wordCount", words);
            b.putIfAbsent("bookUpdateTime", System.currentTimeMillis());
            books.put(book.id(), book);
        }
    }

    public static Store seeded() {
        Path file = Paths.get(System.getProperty("stubs.seed", "stubs/server/data/seed.json"));
        try {
            Store store = new Store(JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            // Book covers (the seed's coverUrl names them) are files of the media store.
            try (Stream<Path> covers = Files.list(file.resolveSibling("cover"))) {
                for (Path cover : (Iterable<Path>) covers::iterator) {
                    store.files.put("cover/" + cover.getFileName(), Files.readAllBytes(cover));
                }
            }
            return store;
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found: " + file.toAbsolutePath(), e);
        }
    }

    /** Chapter text as it travels to the app: Base64 of the gzipped UTF-8 text (the app's ContentDecoder.decode). */
    public static String encodeContent(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static String md5(String s) {
        return md5Hex(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and sessions

    public User newUser() {
        User user = new User();
        user.id = newId();
        user.nick = "读者" + user.id;
        user.createTime = System.currentTimeMillis();
        users.put(user.id, user);
        return user;
    }

    /** Opens a new session for the user: fresh u (token), s (secret) and userKey. */
    public User login(User user) {
        sessions.values().removeIf(user.id::equals);
        user.s = token();
        user.userKey = token();
        user.lastLoginTime = System.currentTimeMillis();
        return reissue(user);
    }

    /**
     * Issues the user a new token u, in the form the app reads its profile from
     * (UserDataStore): Base64 of the UTF-8 JSON {q id, M mobile, n nick, i avatar, s sex,
     * m modifyTime, t supportType, b birthday} with M = rot13(Base64(URL-encoded)),
     * n = rot13(URL-encoded), plus a random r that keeps it secret. Call it after a profile change.
     */
    public User reissue(User user) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("q", user.id);
        bean.put("M", user.mobile == null ? null : rot13(Base64.getEncoder().encodeToString(urlEncode(user.mobile).getBytes(StandardCharsets.UTF_8))));
        bean.put("n", user.nick == null ? null : rot13(urlEncode(user.nick)));
        bean.put("i", user.avatar);
        bean.put("s", user.sex);
        bean.put("m", user.modifyTime);
        bean.put("t", user.supportType);
        bean.put("b", user.birthday);
        bean.put("r", token());
        user.u = Base64.getEncoder().encodeToString(JSON.toJSONString(bean).getBytes(StandardCharsets.UTF_8));
        sessions.put(user.u, user.id);
        return user;
    }

    static String urlEncode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String rot13(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) {
                c += 13;
            } else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) {
                c -= 13;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Ends every session of the user (tokens issued before a profile change stay valid until then). */
    public void logout(User user) {
        sessions.values().removeIf(user.id::equals);
        user.u = null;
    }

    public User userBySession(String u) {
        String id = u == null ? null : sessions.get(u);
        return id == null ? null : users.get(id);
    }

    public User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile != null && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public User user(String id) {
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "用户不存在");
        }
        return user;
    }

    public String issueMobileCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        mobileCodes.put(mobile, code);
        return code;
    }

    public String mobileCode(String mobile) {
        return mobileCodes.get(mobile);
    }

    /** The app sends the code as typed or as the last six hex digits of its md5 (RotUrlCodec.shortHashSuffix). */
    public boolean checkMobileCode(String mobile, String sent) {
        String code = mobileCodes.get(mobile);
        if (code == null || sent == null) {
            return false;
        }
        String md5 = md5(code);
        return sent.equals(code) || sent.equalsIgnoreCase(md5.substring(md5.length() - 6));
    }

    /** {@link #checkMobileCode}, and a right code is used up. */
    public boolean takeMobileCode(String mobile, String sent) {
        return checkMobileCode(mobile, sent) && mobileCodes.remove(mobile) != null;
    }

    public void credit(String userId, int coins) {
        user(userId).acc += coins;
    }

    /**
     * Takes the price from the vouchers (coupon) first, then from the coins, and keeps the payment
     * for the consume log; fails when the two together fall short.
     */
    public Map<String, Object> charge(User user, int price, String tag, String bookId, String chapterId) {
        if (price < 0 || user.coupon + user.acc < price) {
            throw new ApiServer.Fail(ApiServer.STATUS_BALANCE_LOW, "余额不足");
        }
        int fromCoupon = Math.min(user.coupon, price);
        user.coupon -= fromCoupon;
        user.acc -= price - fromCoupon;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.id);
        row.put("tag", tag);
        row.put("bookId", bookId);
        row.put("book_name", bookId == null ? null : book(bookId).info.getString("name"));
        row.put("chapter_id", chapterId);
        row.put("chapter_name", chapterId == null ? null : chapter(chapterId).name);
        row.put("pay_amount", price);
        row.put("coupon_amount", fromCoupon);
        row.put("acc_amount", price - fromCoupon);
        row.put("pay_time", System.currentTimeMillis() / 1000);
        row.put("price", price);
        return insert("pay", row);
    }

    // ---- books

    public Book book(String id) {
        Book book = id == null ? null : books.get(id);
        if (book == null) {
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "书籍不存在");
        }
        return book;
    }

    public Chapter chapter(String id) {
        Chapter ch = id == null ? null : chapters.get(id);
        if (ch == null) {
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "章节不存在");
        }
        return ch;
    }

    public boolean owns(User user, Chapter ch) {
        return ch.free || (user != null && (user.boughtChapters.contains(ch.id) || user.boughtBooks.contains(ch.bookId)));
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row with a fresh id and the current time (seconds, as the app's times are). */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        row.putIfAbsent("id", newId());
        row.putIfAbsent("createTime", System.currentTimeMillis() / 1000);
        table(table).add(row);
        return row;
    }
}
