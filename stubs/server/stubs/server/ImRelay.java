package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's IM server (not the real service): a WebSocket relay over TLS (wss) on
 * 127.0.0.1, its certificate the self-signed one in stubs/server/data/im-relay.p12, that
 * speaks the JSON commands of talsanor.im's MessageHelper (wire names as talsanor.im.mapping's fastjson fields: msId, chatId, ts, cnt; 0 login, 7 heartbeat, 4 send, 5 push to
 * the peer, 1 session list, 2 history, 3 session, 10 contact, 11 read), logging in with the HTTP
 * session (u) and storing every one-to-one message in the {@link Store}.
 */
public final class ImRelay extends WebSocketServer {

    private final Store store;
    private final Map<WebSocket, String> online = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private ImRelay(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
        setDaemon(true);
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/data/im-relay.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "imrelay".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "imrelay".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        } catch (Exception e) {
            throw new IllegalStateException("IM relay keystore", e);
        }
    }

    static ImRelay start(Store store) {
        ImRelay relay = new ImRelay(store);
        relay.start();
        try {
            if (!relay.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("IM relay did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return relay;
    }

    public int port() {
        return getPort();
    }

    /** As talsanor.im's ChatSession.makeSessionId: the shorter id first (equal lengths in string order), joined by "-". */
    static String sessionId(String a, String b) {
        boolean aFirst = a.length() != b.length() ? a.length() < b.length() : a.compareTo(b) <= 0;
        return aFirst ? a + "-" + b : b + "-" + a;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        online.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) {
            online.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject in = JSON.parseObject(text);
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        int cmd = in.getIntValue("cmd");
        out.put("ver", 1);
        out.put("cmd", cmd);
        out.put("msId", in.getIntValue("msId"));
        out.put("code", 0);
        synchronized (store) {
            String me = online.get(conn);
            if (cmd == 0) {
                Store.User user = store.userBySession(in.getString("u"));
                if (user == null) {
                    out.put("code", ApiServer.STATUS_NOT_LOGGED_IN);
                } else {
                    online.put(conn, user.id);
                }
            } else if (cmd != 7 && me == null) {
                out.put("code", ApiServer.STATUS_NOT_LOGGED_IN);
            } else if (cmd == 4 || cmd == 5) {
                send(conn, me, in, out);
                return;
            } else if (cmd == 1) {
                out.put("data", sessions(me, in.getLongValue("lastMsgId")));
            } else if (cmd == 2) {
                out.put("data", history(in.getString("chatId"), in.getLongValue("lMsgId"), in.getLongValue("rMsgId")));
            } else if (cmd == 3) {
                Map<String, Object> wrap = new LinkedHashMap<>();
                List<Object> members = new ArrayList<>();
                for (String id : in.getString("chatId").split("-")) {
                    members.add(contact(id, in.getString("chatId")));
                }
                wrap.put("chatInfo", new LinkedHashMap<>());
                wrap.put("members", members);
                out.put("chatId", in.getString("chatId"));
                out.put("data", wrap);
            } else if (cmd == 10) {
                out.put("data", contact(in.getString("qid"), sessionId(me, in.getString("qid"))));
            } else if (cmd == 11) {
                int n = 0;
                for (Map<String, Object> m : store.table("im")) {
                    if (me.equals(m.get("to")) && ((Number) m.get("msgId")).longValue() <= in.getLongValue("msgId") && m.remove("unread") != null) {
                        n++;
                    }
                }
                out.put("data", n);
            }
        }
        conn.send(out.toJSONString());
    }

    private void send(WebSocket conn, String me, JSONObject in, JSONObject out) {
        String to = in.getString("to");
        store.user(to);
        Map<String, Object> msg = new LinkedHashMap<>(in);
        msg.remove("direction");
        msg.remove("status");
        msg.put("cmd", 5);
        msg.put("from", me);
        msg.put("chatId", sessionId(me, to));
        msg.put("msgId", Long.parseLong(store.newId()));
        msg.put("ts", System.currentTimeMillis() / 1000);
        msg.put("unread", true);
        store.table("im").add(msg);
        boolean delivered = false;
        String pushed = JSON.toJSONString(msg);
        for (Map.Entry<WebSocket, String> e : online.entrySet()) {
            if (to.equals(e.getValue()) && e.getKey().isOpen()) {
                e.getKey().send(pushed);
                delivered = true;
            }
        }
        out.put("cmd", 4);
        out.put("msgId", msg.get("msgId"));
        out.put("chatId", msg.get("chatId"));
        out.put("online", delivered ? 1 : 0);
        conn.send(out.toJSONString());
    }

    private Map<String, Object> sessions(String me, long after) {
        Map<String, Map<String, Object>> bySession = new LinkedHashMap<>();
        long last = after;
        for (Map<String, Object> m : store.table("im")) {
            if (!me.equals(m.get("from")) && !me.equals(m.get("to"))) {
                continue;
            }
            long id = ((Number) m.get("msgId")).longValue();
            last = Math.max(last, id);
            String sid = (String) m.get("chatId");
            Map<String, Object> info = bySession.computeIfAbsent(sid, k -> new LinkedHashMap<>());
            info.put("chatId", sid);
            info.put("peer", me.equals(m.get("from")) ? m.get("to") : m.get("from"));
            info.put("lastMsg", m);
            info.put("isUnlock", SocialHandlers.unlocked(store, me, (String) info.get("peer")));
            int unread = (Integer) info.getOrDefault("cnt", 0);
            info.put("cnt", unread + (me.equals(m.get("to")) && m.containsKey("unread") ? 1 : 0));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> info : bySession.values()) {
            if (((Number) ((Map<?, ?>) info.get("lastMsg")).get("msgId")).longValue() > after) {
                list.add(info);
            }
        }
        Map<String, Object> wrap = new LinkedHashMap<>();
        wrap.put("chatList", list);
        wrap.put("lastMsgId", last);
        return wrap;
    }

    private Map<String, Object> history(String sessionId, long left, long right) {
        List<Object> msgs = new ArrayList<>();
        for (Map<String, Object> m : store.table("im")) {
            long id = ((Number) m.get("msgId")).longValue();
            if (sessionId.equals(m.get("chatId")) && id > left && (right <= 0 || id < right)) {
                msgs.add(m);
            }
        }
        int from = Math.max(0, msgs.size() - 20);
        Map<String, Object> wrap = new LinkedHashMap<>();
        wrap.put("msgs", msgs.subList(from, msgs.size()));
        wrap.put("more", from > 0);
        return wrap;
    }

    private Map<String, Object> contact(String id, String sessionId) {
        Store.User user = store.user(id);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("qid", user.id);
        c.put("nickName", user.nick);
        c.put("avatar", user.avatar);
        c.put("sex", user.sex);
        c.put("sessionId", sessionId);
        c.put("updateTime", user.lastLoginTime);
        return c;
    }
}
