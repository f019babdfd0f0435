package com.zaldeto.reader.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.manager.ChatManager;
import com.talsanor.im.manager.MessageHelper;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.TextMessageBody;
import com.talsanor.im.mapping.bean.VoiceMessageBody;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.SessionInfo;
import com.talsanor.im.service.MessageService;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.zaldeto.reader.message.mvp.view.ChatView;
import com.zaldeto.reader.message.presenter.ChatPresenterImpl;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.zaldeto.reader.message.ui.fragment.MessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.server.ApiServer;
import stubs.server.Store;

/** One-to-one chat over the IM socket, its history and unread counts. */
public class ChatTest extends CommonTestSupport {

    private Application app;
    private ApiServer server;
    private UserInfor a;
    private UserInfor b;
    private WebSocket peer;
    private org.robolectric.android.controller.ServiceController<MessageService> service;
    private final List<JSONObject> peerReceived = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = start();
        freshIm();
        // The IM service runs in the app's process: hand its binder to the bind the app makes.
        service = Robolectric.buildService(MessageService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.get().onBind(null));
        ChatManager.getInstance().register();
        MessageManager.getInstance().connect();
        shadowOf(Looper.getMainLooper()).idle();

        // Fresh users for each test: the relay keeps its sessions for the whole run.
        b = signIn(server, String.format("138%08d", (System.nanoTime() / 1000) % 100000000));
        // A is a woman reader: the chat offers roses to male readers only, so hers opens ready to send.
        Store.User woman = server.store.newUser();
        woman.mobile = String.format("137%08d", (System.nanoTime() / 1000) % 100000000);
        woman.sex = 2;
        a = signIn(server, woman.mobile);
        // A's login broadcast makes the app fetch the IM address and log in over the socket.
        UserAccountManager.getInstance().login(a);
        await(() -> MessageHelper.getInstance(app).isInitialized());

        // B is a second IM client on the same relay.
        peer = new OkHttpClient().newWebSocket(new Request.Builder()
                .url("wss://127.0.0.1:" + server.im().port() + "/").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                peerReceived.add(JSON.parseObject(text));
            }
        });
        JSONObject login = new JSONObject();
        login.put("ver", 1);
        login.put("cmd", 0);
        login.put("msId", 1);
        login.put("u", b.u);
        login.put("s", b.s);
        peer.send(login.toJSONString());
        await(() -> !peerReceived.isEmpty() && peerReceived.get(0).getIntValue("cmd") == 0);
        assertEquals(0, peerReceived.get(0).getIntValue("code"));
    }

    /** The test's screens close while the IM connection is still up, as when the app is left, before it goes. */
    @After
    public void tearDown() {
        end();
        peer.close(1000, null);
        UserAccountManager.getInstance().logout();
        service.destroy();
        freshIm();
    }

    /** The chat screen as far as the presenter needs it here: it only asks to redraw. */
    private static class QuietChatView implements ChatView {
        @Override public void onMessageListChanged() { }
        @Override public void onSendingChanged(boolean isSending) { }
        @Override public void onRosePricesLoaded(List<RosePrice> rosePriceList) { }
        @Override public void onBalanceLoaded(int balance) { }
        @Override public void onRoseCountLoaded(int count) { }
        @Override public void onToast(String text) { }
        @Override public void onHistoryLoaded(List<IMMessage> messages, boolean isLast, boolean end) { }
        @Override public void onMessageReceived(IMMessage msg) { }
        @Override public void onSessionListLoaded(List<ChatSession> sessionList) { }
        @Override public void onSessionRemoved(String sessionId) { }
        @Override public void onSendEnabledChanged(boolean enabled) { }
        @Override public void onRoseRequestsLoaded(List<SessionInfo> unreadRoseSessions) { }
        @Override public void onMessageTypeRemoved(int msgType) { }
    }

    /**
     * The IM singletons keep the application they were made with; each test has its own
     * application, so they are dropped and made again for it.
     */
    private void freshIm() {
        MessageManager.getInstance().release();
        MessageManager.reset();
        ChatManager.release();
        MessageHelper.getInstance(app).release();
        MessageSqlManager.close();
    }

    private String sessionId() {
        return ChatSession.makeSessionId(a.userId, b.userId);
    }

    /** B sends A a one-to-one user message of the given mime (0 text, 2 voice) over the relay. */
    private JSONObject peerSends(int msId, int mime, String content) {
        JSONObject send = new JSONObject();
        send.put("ver", 1);
        send.put("cmd", 4);
        send.put("msId", msId);
        send.put("to", a.userId);
        send.put("type", 0);
        send.put("mime", mime);
        send.put("content", content);
        peer.send(send.toJSONString());
        return send;
    }

    @Test
    public void aTextGoesToThePeerAndStaysInTheSendersHistory() throws Exception {
        // The chat opens with 发送 on the screen once text is typed.
        ChatActivity.startChat(app, sessionId(), b.userId, null, null);
        ChatActivity chat = started(ChatActivity.class);
        settle();
        ((EditText) chat.findViewById(R.id.et_chat)).setText("今晚一起读书吗");
        View send = chat.findViewById(R.id.tv_send);
        await(() -> send.getHeight() > 0); // laid out now that text is typed
        touch(send);

        await(() -> peerReceived.stream().anyMatch(m -> m.getIntValue("cmd") == 5
                && String.valueOf(m.getString("content")).contains("今晚一起读书吗")));

        // Reopening the chat reads the history from the local database.
        List<IMMessage> history = IMMessageDao.queryRecentMessages(sessionId(), 20, 0);
        assertNotNull(history);
        boolean stored = false;
        for (IMMessage m : history) {
            stored |= m.msgBody instanceof TextMessageBody && "今晚一起读书吗".equals(((TextMessageBody) m.msgBody).text);
        }
        assertTrue(stored);
    }

    @Test
    public void theSessionListShowsTheUnreadCountAndReadingClearsIt() throws Exception {
        peerSends(2, 0, "{\"text\":\"在吗\"}");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment sessions = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
        RecyclerView list = (RecyclerView) sessions.getView().findViewById(R.id.rv_session_list);
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 1
                    && "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_unread_count)).getText().toString());
        });

        // Opening the chat reads it.
        ChatActivity.startChat(app, sessionId(), b.userId, null, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ChatActivity.class, started).setup();
        await(() -> SessionDao.getUnreadCount(sessionId()) == 0);
    }

    @Test
    public void aVoiceWhoseFileCannotBeFetchedStillReachesTheHistory() throws Exception {
        JSONObject send = peerSends(3, 2, "{\"objectKey\":\"voice/gone.amr\",\"timeLength\":3}"); // not in the media store
        await(() -> {
            List<IMMessage> history = IMMessageDao.queryRecentMessages(sessionId(), 20, 0);
            return history != null && history.stream().anyMatch(m -> m.msgBody instanceof VoiceMessageBody);
        });

        // A second one reached the server while A was away: the session list brings it.
        Map<String, Object> away = new HashMap<>(send);
        away.put("cmd", 5);
        away.put("from", b.userId);
        away.put("chatId", sessionId());
        synchronized (server.store) {
            away.put("msgId", Long.parseLong(server.store.newId()));
            away.put("ts", System.currentTimeMillis() / 1000);
            server.store.table("im").add(away);
        }
        app.sendBroadcast(new Intent(MessageManager.REFRESH_SESSION_LIST_ACTION));
        await(() -> IMMessageDao.queryRecentMessages(sessionId(), 20, 0).stream()
                .filter(m -> m.msgBody instanceof VoiceMessageBody).count() == 2);
    }

    @Test
    public void theEmojiPanelShowsEmojisAndTappingOneTypesIt() throws Exception {
        ChatActivity.startChat(app, sessionId(), b.userId, null, null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        chat.findViewById(R.id.iv_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = (ViewPager) ((ViewGroup) chat.findViewById(R.id.emoji_panel_view)).getChildAt(0);
        assertEquals(5, pages.getAdapter().getCount());
        GridView first = (GridView) pages.getChildAt(0);
        assertEquals(21, first.getAdapter().getCount()); // 20 emojis and the delete key
        first.performItemClick(first.getChildAt(0), 0, 0);
        Editable typed = ((EditText) chat.findViewById(R.id.et_chat)).getText();
        assertEquals("[微笑]", typed.toString());
        assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
    }

    @Test
    public void aMessageSentWhileOfflineIsMarkedFailed() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The chat screen's presenter sends it and marks the outcome on the message.
        ChatPresenterImpl presenter = new ChatPresenterImpl(new QuietChatView(), app, a.userId, false);
        presenter.open(sessionId(), b.userId);
        IMMessage message = ChatHelper.createTextMessage(sessionId(), a.userId, b.userId, 0, 0, "发不出去", 0);
        presenter.sendMessage(message);
        await(() -> message.status == 2);
        assertNull(peerReceived.stream().filter(m -> String.valueOf(m.getString("content")).contains("发不出去"))
                .findFirst().orElse(null));
    }

    @Test
    public void theHeartbeatAlarmWakesTheSleepingDevice() throws Exception {
        // Logged in, the IM connection keeps one heartbeat alarm; a sleeping phone must wake for it.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        await(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertTrue(alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP);
        }
    }

    @Test
    public void aRecordingTheSystemCancelsStopsAndSendsNothing() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity.startChat(app, sessionId(), b.userId, null, null);
        ChatActivity chat = started(ChatActivity.class);
        settle();
        touch(chat.findViewById(R.id.iv_voice));
        TextView record = (TextView) chat.findViewById(R.id.tv_record);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(app.getString(R.string.tv_stop_record), record.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // long enough to send
        // The window loses the gesture mid-press: the recording ends and is thrown away.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(app.getString(R.string.tv_start_record), record.getText().toString());
        settle();
        List<IMMessage> history = IMMessageDao.queryRecentMessages(sessionId(), 20, 0);
        assertTrue(history == null || history.stream().noneMatch(m -> m.msgBody instanceof VoiceMessageBody));
    }
}
