package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the app's HTTP API server (not the real service). It listens on 127.0.0.1 only, on a
 * free port, reads the app's form-encoded posts (JSON *Param fields plus the common parameters
 * appKey, u, s, userKey, imei ... and sign, which is not checked), works on the in-memory {@link Store}
 * and answers in the envelope the app's JsonResultParser reads: {"status":0,"msg":..,"dataJson":..};
 * any other status is the failure the app shows with msg. Each part registers its ServerUrls paths
 * in its own *Handlers file. Tests: {@code ApiServer.start()} then {@link StubHosts#pointApp};
 * alone: {@code java stubs.server.ApiServer [port]}.
 */
public final class ApiServer {

    /** Status the app treats as an expired or missing login (HttpResponseListener, bind screens). */
    public static final int STATUS_NOT_LOGGED_IN = 10001;
    public static final int STATUS_BAD_REQUEST = 40000;
    public static final int STATUS_BALANCE_LOW = 30001;

    public interface Route {
        Object handle(Req req);
    }

    /** A failure answer: status and msg reach the app's onFailedResponse. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static final String FILES = "/oss/";

    private static ApiServer running;

    public final Store store;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> payloadFields = new HashMap<>();
    private final Map<String, Route> pages = new HashMap<>();
    private final ThreadPoolExecutor workers = (ThreadPoolExecutor) Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-stub");
        t.setDaemon(true);
        return t;
    });
    private ImRelay im;
    /** Run alone, the server prints the verification codes it would have sent by SMS. */
    boolean printCodes;

    private ApiServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(workers);
        // The seed names each book's cover by its key in the media store; the app loads it from here.
        for (Store.Book book : store.books.values()) {
            if (store.files.containsKey(book.info.getString("coverUrl"))) {
                book.info.put("coverUrl", fileUrl(book.info.getString("coverUrl")));
            }
        }
        CommonHandlers.register(this);
        AccountHandlers.register(this);
        TaskHandlers.register(this);
        VoteHandlers.register(this);
        BookstoreHandlers.register(this);
        ReadingHandlers.register(this);
        SocialHandlers.register(this);
        MessageHandlers.register(this);
        http.start();
    }

    /** Starts the stand-in once per class loader (a Robolectric sandbox keeps it) on a free port. */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer(Store.seeded(), 0);
            } catch (IOException e) {
                throw new IllegalStateException("api stand-in did not start", e);
            }
        }
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Test-only: whether no request is being answered now. */
    public boolean idle() {
        return workers.getActiveCount() == 0;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The IM relay (WebSocket) that SessionApi's chat info points at; started on first use. */
    public synchronized ImRelay im() {
        if (im == null) {
            im = ImRelay.start(store);
        }
        return im;
    }

    /** Test-only: adds coins to a user's stored balance (no app request can do this). */
    public void credit(String userId, int coins) {
        synchronized (store) {
            store.credit(userId, coins);
        }
    }

    /** Test-only: gives a user vote tickets (type 1 monthly, 2 recommend) beyond what he earns. */
    public void grantTickets(String userId, int type, int count) {
        synchronized (store) {
            Store.User user = store.user(userId);
            user.grantedTickets.put(type, user.grantedTickets.getOrDefault(type, 0) + count);
        }
    }

    /** Test-only: the verification code last issued to this mobile number, or null. */
    public String lastMobileCode(String mobile) {
        return store.mobileCode(mobile);
    }

    /** Test-only: the usage-statistics events the app reported (/stat/report), oldest first. */
    public List<Map<String, Object>> statEvents() {
        List<Map<String, Object>> events = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> row : store.table("stat")) {
                JSONArray list = JSON.parseObject((String) row.get("data")).getJSONArray("dataJson");
                for (int i = 0; list != null && i < list.size(); i++) {
                    events.add(list.getJSONObject(i));
                }
            }
        }
        return events;
    }

    /**
     * Test-only: publishes a release; version checks from older builds then answer it (isForce: 2
     * optional, 1 forced). Its package is a file in the media store.
     */
    public void publishRelease(int versionCode, String versionName, int isForce) {
        byte[] apk = ("release " + versionName).getBytes(StandardCharsets.UTF_8);
        String key = "release/app-" + versionCode + ".apk";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("versionCode", versionCode);
        r.put("versionName", versionName);
        r.put("isForce", isForce);
        r.put("title", "新版本 " + versionName);
        r.put("content", "版本 " + versionName + " 已发布");
        r.put("downloadUrl", fileUrl(key));
        r.put("fileSize", apk.length);
        r.put("fileMd5", Store.md5Hex(apk));
        synchronized (store) {
            store.files.put(key, apk);
            store.insert("release", r);
        }
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** For answers whose result class names its payload other than dataJson (ConfigResponse: data). */
    void route(String path, String payloadField, Route route) {
        routes.put(path, route);
        payloadFields.put(path, payloadField);
    }

    /**
     * A web page the app opens in its web view: the route answers the page's HTML ({@link #html}).
     * A path ending in "/" serves every address under it, the rest of the address as parameter id.
     */
    void page(String path, Route route) {
        pages.put(path, route);
    }

    /** A plain page: the title, then each section's heading (with its id as anchor) and text. */
    static String html(String title, List<String[]> sections) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        for (String[] s : sections) {
            sb.append(s[0] == null ? "<h2>" : "<h2 id=\"" + escape(s[0]) + "\">").append(escape(s[1]))
                    .append("</h2><p>").append(escape(s[2])).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith(FILES)) {
            serveFile(ex, path.substring(FILES.length()));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        if (pages.containsKey(path) || (folder.length() > 1 && pages.containsKey(folder))) {
            if (!pages.containsKey(path)) {
                params.put("id", path.substring(folder.length()));
            }
            servePage(ex, pages.getOrDefault(path, pages.get(folder)), params);
            return;
        }
        Route route = routes.get(path);
        Map<String, Object> answer = new LinkedHashMap<>();
        int code = 200;
        if (route == null) {
            code = 404;
            answer.put("status", 404);
            answer.put("msg", "no such api: " + path);
        } else {
            try {
                Object payload;
                synchronized (store) {
                    payload = route.handle(new Req(store, params));
                }
                answer.put("status", 0);
                answer.put("msg", "ok");
                answer.put(payloadFields.getOrDefault(path, "dataJson"), payload);
            } catch (Fail f) {
                answer.put("status", f.status);
                answer.put("msg", f.getMessage());
            } catch (RuntimeException e) {
                answer.put("status", STATUS_BAD_REQUEST);
                answer.put("msg", String.valueOf(e));
            }
        }
        byte[] out = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void servePage(HttpExchange ex, Route page, Map<String, String> params) throws IOException {
        String html;
        int code = 200;
        try {
            synchronized (store) {
                html = (String) page.handle(new Req(store, params));
            }
        } catch (Fail f) {
            code = 404;
            html = html(f.getMessage(), List.of());
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The media store (IM images and voices, diary photos, avatars): PUT stores the body, GET serves it. */
    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] out;
        int code = 200;
        synchronized (store) {
            if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
                store.files.put(key, readAll(ex.getRequestBody()));
                out = new byte[0];
            } else {
                out = store.files.get(key);
            }
        }
        if (out == null) {
            code = 404;
            out = new byte[0];
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Address of a stored file, as the app loads it. */
    public String fileUrl(String key) {
        return baseUrl() + FILES + key;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Standalone: {@code java -cp <test classpath> stubs.server.ApiServer [port]} from the project root. */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(Store.seeded(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        running = server;
        server.printCodes = true;
        System.out.println("API stand-in on " + server.baseUrl() + ", IM relay on wss://127.0.0.1:" + server.im().port());
        Thread.currentThread().join();
    }
}
