/*
 * Keeps one secure WebSocket connection to an IM server open for the process, queues outgoing
 * messages and hands parsed incoming ones to a listener. connectServer opens the socket on a pool
 * thread. Its onOpen starts a send thread that drains sendQueue, a receive thread that drains
 * receiveQueue, a 10-second timer that resends unanswered heartbeats, and a wakeup alarm whose
 * broadcast sends a heartbeat and re-arms itself. After sending a LoginMsg, the send thread blocks
 * on sendLock until a login reply or a new login request lets it go on. A connection failure
 * closes the socket, resets every state flag and schedules up to three reconnects with growing
 * delays. The state flags are plain fields read and written by the pool, send, receive, timer and
 * receiver threads.
 */
package com.talsanor.im.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.talsanor.im.model.TimedMessage;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.SuperMsg;
import com.talsanor.im.mapping.request.HeartbeatMsg;
import com.talsanor.im.mapping.request.LoginMsg;
import com.talsanor.im.mapping.respond.GetContactInfoMsgRet;
import com.talsanor.im.mapping.respond.GetHistoryMsgRet;
import com.talsanor.im.mapping.respond.GetSessionListMsgRet;
import com.talsanor.im.mapping.respond.GetSessionMsgRet;
import com.talsanor.im.mapping.respond.HeartbeatMsgRet;
import com.talsanor.im.mapping.respond.IMMessageRet;
import com.talsanor.im.mapping.respond.LoginMsgRet;
import com.talsanor.im.mapping.respond.SetMsgReadMsgRet;
import com.talsanor.im.util.IdGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class MessageHelper {

    private static final String TAG = "MessageHelper";

    /**
     * Broadcast action shared by the alarm PendingIntent and the receiver's IntentFilter, so an
     * alarm reaches the receiver built in registerHeartbeatReceiver; cancelHeartbeatAlarm builds
     * an Intent with the same action to match the same PendingIntent.
     */
    private static final String HEARTBEAT_ACTION = "com.talsanor.im.framework.manager.MessageHelper.heartbeat";

    /**
     * Used for the connect, read and write timeouts of the OkHttpClient that each connectWebSocket
     * call builds: 15 000 ms.
     */
    private static final long CONNECT_TIMEOUT_MS = 15*1000;

    /**
     * Delay from now to the next heartbeat alarm: 120*1000 = 120 000 ms, two minutes.
     */
    private static final long HEARTBEAT_PERIOD_MS = 120*1000;
    /**
     * Each heartbeat alarm takes a partial wake lock with this timeout, so the CPU is held awake
     * for at most 2 seconds even if releaseWakeLock is never reached.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 2*1000;
    /**
     * Serves as the resend timer's first delay and period, the age after which a pending heartbeat
     * counts as unanswered, the step added to retryConnectInterval after each failure, and the
     * alarm window length from KitKat on.
     */
    private static final long RETRY_INTERVAL_MS = 10*1000;
    /**
     * onFailure schedules a reconnect only while retryConnectCount is at most this, so three
     * failures in a row are retried after 10, 20 and 30 seconds and a fourth is not retried;
     * onOpen resets the count.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Built lazily by getInstance and set back to null by release, so the next getInstance call
     * builds a fresh helper.
     */
    private static MessageHelper instance = null;
    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored. Used
     * for system services, broadcasts and receiver registration.
     */
    private Context context = null;

    /**
     * Set only in onOpen and cleared by both disconnect methods and release; the send thread
     * copies it to a local before each send.
     */
    private WebSocket webSocket = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Created in the constructor; the send loop acquires it for a send while isMulticastLockHeld
     * is set and releases it in its finally block.
     */
    private WifiManager.MulticastLock multicastLock = null;

    /**
     * True from onOpen until a disconnect; the send and receive loops idle while it is false.
     */
    private boolean isConnectServer = false;
    /**
     * Set by connectServer before an attempt and cleared in onOpen or on disconnect, so a second
     * connectServer call during an attempt does nothing.
     */
    private boolean isConnecting = false;
    /**
     * Set from the login reply in handleReceivedMessage; heartbeats are sent and resent only while
     * it is true.
     */
    private boolean isLogin = false;
    /**
     * True from queuing a LoginMsg until its reply; while it or isLogin is set, further LoginMsg
     * requests are dropped.
     */
    private boolean isLogging = false;
    private boolean isInitialized = false;

    /**
     * Starts true and changes only through setNetworkAvailable; it gates heartbeats and the
     * delayed reconnect in onFailure.
     */
    private boolean isNetworkAvailable = true;
    /**
     * Set by sendHeartbeat just before a heartbeat is queued and cleared by the send loop's
     * finally block.
     */
    private boolean isMulticastLockHeld = false;

    /**
     * Created on the first onOpen and reused by later connections while still alive.
     */
    private Thread sendThread = null;
    private Thread receiveThread = null;

    /**
     * Both queues hold at most 512 messages; offer returns false when one is full and the callers
     * ignore that result, so the message is not queued.
     */
    private BlockingDeque<SuperMsg> sendQueue = null;
    private BlockingDeque<SuperMsg> receiveQueue = null;

    private MessageListener messageListener = null;

    /**
     * Created once and kept until unregisterHeartbeatReceiver sets it to null.
     */
    private BroadcastReceiver heartbeatReceiver = null;
    /**
     * Maps a heartbeat's msgSequenceId to the heartbeat and the time it was first queued; any
     * heartbeat reply (cmd 7) clears the whole map.
     */
    private Map<Integer, TimedMessage> pendingHeartbeats = null;
    /**
     * Fixed-rate timer that runs reSendHeartbeat; onOpen replaces it and release cancels it.
     */
    private Timer heartbeatTimer = null;

    /**
     * Handshake between the send loop and the login reply: the loop clears sendLockNotified before
     * sending a LoginMsg and waits until it is true; handleReceivedMessage and notifySendMessage
     * set it and call notify.
     */
    private Object sendLock = new Object();
    private boolean sendLockNotified = false;

    /**
     * Consecutive failed connection attempts and the delay before the next retry; both grow in
     * onFailure and go back to 0 in onOpen.
     */
    private int retryConnectCount = 0;
    private long retryConnectInterval = 0;

    /**
     * Set by setIpAndPort; connectServer opens a socket only when the IP is non-empty and the port
     * is non-zero.
     */
    private String serverIp = null;
    private int serverPort = 0;

    /**
     * Wall-clock time of the last heartbeat alarm; 0 until the first alarm, so that alarm logs no
     * interval. onFailure reports the seconds since it.
     */
    private long lastHeartbeatTime = 0;

    /**
     * Called on the receive thread for each parsed message, after handleReceivedMessage has
     * applied it to the login and heartbeat state.
     */
    public interface MessageListener {
        void onMessage(SuperMsg msg);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once an instance exists, and
     * the second check inside the lock stops two racing first calls from building two helpers.
     */
    public static MessageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageHelper.class) {
                if (instance == null) {
                    instance = new MessageHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only allocates the queues, the pending-heartbeat map and the multicast lock; no connection,
     * thread or alarm exists until connectServer and onOpen.
     */
    private MessageHelper(Context context) {
        this.context = context;
        sendQueue = new LinkedBlockingDeque<SuperMsg>(512);
        receiveQueue = new LinkedBlockingDeque<SuperMsg>(512);
        pendingHeartbeats = new ConcurrentHashMap<Integer, TimedMessage>(3);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("novareadSendMsg");
    }

    /**
     * Only registers the receiver; the first alarm is set when onOpen calls resetHeartbeatAlarm,
     * and each alarm then re-arms the next.
     */
    public void startHeartbeat() {
        registerHeartbeatReceiver();
    }

    /**
     * Releases the wake lock and the multicast lock, interrupts both worker threads, empties and
     * drops both queues and the pending map, cancels the alarm, receiver and timer, closes the
     * socket and clears the singleton.
     */
    public void release() {
        releaseWakeLock();

        try {
            // The multicast lock is released here only while the send loop has flagged it as held
            // for a heartbeat send.
            if (isMulticastLockHeld) {
                if (multicastLock != null) {
                    multicastLock.release();
                    multicastLock = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sendThread != null) {
            // Interrupting a thread blocked in take or wait makes that call throw
            // InterruptedException.
            sendThread.interrupt();
            sendThread = null;
        }

        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }

        // The send and receive loops each build a new 512-slot queue in their catch block when
        // they find their queue null.
        if (sendQueue != null) {
            sendQueue.clear();
            sendQueue = null;
        }

        if (receiveQueue != null) {
            receiveQueue.clear();
            receiveQueue = null;
        }

        messageListener = null;

        if (pendingHeartbeats != null) {
            pendingHeartbeats.clear();
            pendingHeartbeats = null;
        }

        cancelHeartbeatAlarm();
        unregisterHeartbeatReceiver();

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            webSocket.close(1000, "normal close");
            webSocket = null;
        }

        // The next getInstance call builds a new helper, so all fields start again from their
        // initial values.
        instance = null;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }

    private boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    /**
     * Each call with true, including the one from a successful login reply, broadcasts
     * REFRESH_SESSION_LIST_ACTION.
     */
    public void setLogin(boolean login) {
        isLogin = login;
        if (login) {
            sendRefreshSessionListBroadcast();
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * A null message is ignored; any other goes through notifySendMessage to be queued and picked
     * up by the send thread.
     */
    public void sendMessage(SuperMsg msg) {
        if (msg != null) {
            notifySendMessage(msg);
        }
    }

    /**
     * Does nothing while connected or while an attempt is in progress. Without a usable address it
     * does not connect and broadcasts LOGIN_ACTION instead; otherwise the socket is opened
     * asynchronously.
     */
    public void connectServer() {
        if (!isConnectServer() && !isConnecting()) {
            setConnecting(true);
            if (TextUtils.isEmpty(serverIp) || serverPort == 0) {
                DebugLog.error(TAG, "connectServerAsync ip: " + serverIp + ", port: " + serverPort);
                DebugLog.writeDebugLogTo("connectServerAsync ip: " + serverIp + ", port: " + serverPort, MessageManager.getLogFileName());
                sendLoginBroadcast();
            } else {
                connectWebSocket(serverIp, serverPort);
            }
        }
    }

    /**
     * Closes the socket with code 1000 and resets all five state flags, so connectServer can start
     * a new attempt.
     */
    public void disconnectServerNormal() {
        if (webSocket != null) {
            webSocket.close(1000, "normal close");
            webSocket = null;
        }

        setConnectServer(false);
        setConnecting(false);
        setLogin(false);
        setLogging(false);
        setInitialized(false);

        DebugLog.info(TAG, "disconnectServerNormal");
        DebugLog.writeDebugLogTo("disconnectServerNormal", MessageManager.getLogFileName());
    }

    /**
     * Same reset as disconnectServerNormal but closes with code 1002; onFailure and
     * reSendHeartbeat call it before reconnecting.
     */
    public void disconnectServerExceptional() {
        if (webSocket != null) {
            webSocket.close(1002, "exceptional close");
            webSocket = null;
        }

        setConnectServer(false);
        setConnecting(false);
        setLogin(false);
        setLogging(false);
        setInitialized(false);

        DebugLog.info(TAG, "disconnectServersExceptional");
        DebugLog.writeDebugLogTo("disconnectServersExceptional", MessageManager.getLogFileName());
    }

    public boolean isConnectServer() {
        return isConnectServer;
    }

    private void setConnectServer(boolean isConnectServer) {
        this.isConnectServer = isConnectServer;
    }

    public void sendLoginBroadcast() {
        Intent intent = new Intent(MessageManager.LOGIN_ACTION);
        context.sendBroadcast(intent);
    }

    public void sendRefreshSessionListBroadcast() {
        Intent intent = new Intent(MessageManager.REFRESH_SESSION_LIST_ACTION);
        context.sendBroadcast(intent);
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    /**
     * Only stores the address; it takes effect on the next connectServer call.
     */
    public void setIpAndPort(String ip, int port) {
        this.serverIp = ip;
        this.serverPort = port;

        DebugLog.info(TAG, "setIpAndPort ip: " + ip + ", port: " + port);
        DebugLog.writeDebugLogTo("setIpAndPort ip: " + ip + ", port: " + port, MessageManager.getLogFileName());
    }

    /**
     * Each alarm broadcast takes a 2-second wake lock, logs the seconds since the previous alarm,
     * sends a heartbeat with a fresh sequence id and arms the next alarm. For example, an alarm
     * arriving 125 000 ms after the previous one logs interval 125.
     */
    private void registerHeartbeatReceiver() {
        if (heartbeatReceiver == null) {
            heartbeatReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    acquireWakeLock(context, WAKE_LOCK_TIMEOUT_MS);

                    if (lastHeartbeatTime != 0) {
                        long heartbeatInterval = (System.currentTimeMillis() - lastHeartbeatTime) / 1000;
                        DebugLog.debug(TAG, "sendHeartbeatMsg interval: " + heartbeatInterval);
                        DebugLog.writeDebugLogTo("sendHeartbeatMsg interval: " + heartbeatInterval, MessageManager.getLogFileName());
                    }
                    lastHeartbeatTime = System.currentTimeMillis();

                    HeartbeatMsg heartbeatMsg = new HeartbeatMsg();
                    heartbeatMsg.t = 120;
                    heartbeatMsg.msgSequenceId = IdGenerator.nextId();
                    sendHeartbeat(heartbeatMsg);
                    // AlarmManager alarms set with set or setWindow fire once, so each heartbeat
                    // arms the next.
                    setHeartbeatAlarm();
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter(HEARTBEAT_ACTION);
        // Registers the receiver on every call, including when it already existed.
        context.registerReceiver(heartbeatReceiver, intentFilter);
    }

    private void unregisterHeartbeatReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps release from failing in that case.
            if (heartbeatReceiver != null) {
                context.unregisterReceiver(heartbeatReceiver);
                heartbeatReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both scheduling calls use the same PendingIntent (request code 0, same action), and
     * AlarmManager replaces an alarm scheduled with an equal PendingIntent, so the second call's
     * wall-clock alarm is the one that remains.
     */
    private void setHeartbeatAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(HEARTBEAT_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + HEARTBEAT_PERIOD_MS, pendingIntent);

        // From KitKat on, the alarm may fire anywhere from 120 s to 130 s from now, the window
        // being RETRY_INTERVAL_MS long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEARTBEAT_PERIOD_MS, RETRY_INTERVAL_MS, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEARTBEAT_PERIOD_MS, pendingIntent);
        }
    }

    private void cancelHeartbeatAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An Intent with only the same action matches the one built in setHeartbeatAlarm, so
        // getBroadcast returns that PendingIntent and cancel removes its alarm.
        Intent intent = new Intent();
        intent.setAction(HEARTBEAT_ACTION);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Pushes the next heartbeat 120 s into the future; notifySendMessage calls it after every
     * queued message, so an alarm fires only after two minutes in which nothing was queued.
     */
    private void resetHeartbeatAlarm() {
        cancelHeartbeatAlarm();
        setHeartbeatAlarm();
    }

    /**
     * The synchronized block covers only submitting the task; the connection is set up on a
     * DefaultThreadPool thread with a new OkHttpClient on each call.
     */
    private synchronized void connectWebSocket(final String ip, final int port) {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.writeDebugLogTo("connectServerAsync start", MessageManager.getLogFileName());
                setConnectServer(false);
                String url = "wss://" + ip + ":" + port + "/";

                // With a 60-second ping interval OkHttp sends WebSocket pings, and a ping left
                // unanswered fails the socket and leads to onFailure.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .readTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .writeTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .pingInterval(1 * 60 * 1000, TimeUnit.MILLISECONDS)
                        .build();

                Request request = new Request.Builder().url(url).build();
                client.newWebSocket(request, new WebSocketListener() {

                    // Set in onOpen and read in onFailure for the "cycle" seconds; it stays 0 when
                    // the socket never opened.
                    private long connectStartTime = 0;

                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        DebugLog.writeDebugLogTo("connectServerAsync onOpen", MessageManager.getLogFileName());
                        MessageHelper.this.webSocket = webSocket;
                        setConnectServer(true);
                        setConnecting(false);
                        retryConnectCount = 0;
                        retryConnectInterval = 0;

                        DebugLog.info(TAG, "client onOpen");
                        DebugLog.info(TAG, "client request header:" + response.request().headers());
                        DebugLog.info(TAG, "client response header:" + response.headers());
                        DebugLog.info(TAG, "client response:" + response);

                        connectStartTime = System.currentTimeMillis();

                        initSendMessageThread();
                        initReceiveMessageThread();
                        initReSendHeartbeatTimer();
                        resetHeartbeatAlarm();

                        sendLoginBroadcast();
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String message) {
                        DebugLog.info(TAG, "receive message:" + message);
                        DebugLog.writeDebugLogTo("receive message:" + message, MessageManager.getLogFileName());
                        notifyReceiveMessage(message);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        DebugLog.info(TAG, "receive message:" + bytes);
                        DebugLog.writeDebugLogTo("receive message:" + bytes, MessageManager.getLogFileName());
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        DebugLog.info(TAG, "client onClosing");
                        DebugLog.info(TAG, "code:" + code + " reason:" + reason);
                        DebugLog.writeDebugLogTo("client onClosing code: " + code + ", reason: " + reason, MessageManager.getLogFileName());
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        DebugLog.info(TAG, "client onClosed");
                        DebugLog.info(TAG, "code:" + code + " reason:" + reason);
                        DebugLog.writeDebugLogTo("client onClosed code: " + code + ", reason: " + reason, MessageManager.getLogFileName());
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
                        DebugLog.info(TAG, "client onFailure");
                        DebugLog.info(TAG, "throwable:" + throwable);
                        DebugLog.info(TAG, "response:" + response);
                        DebugLog.writeDebugLogTo("client onFailure throwable: " + throwable + ", response: " + response, MessageManager.getLogFileName());

                        disconnectServerExceptional();

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", "reConnect");
                        // Seconds since the last heartbeat alarm.
                        map.put("hTime", "" + (System.currentTimeMillis() - lastHeartbeatTime) / 1000);
                        map.put("cycle", "" + (System.currentTimeMillis() - connectStartTime) / 1000);
                        map.put("reason", "1");
                        ImStatManager.getInstance().onEvent("Im", map);

                        retryConnectCount++;
                        retryConnectInterval = retryConnectInterval + RETRY_INTERVAL_MS;
                        DebugLog.writeDebugLogTo("client onFailure mRetryConnectCount: " + retryConnectCount + ", mRetryConnectInterval: " + retryConnectInterval, MessageManager.getLogFileName());
                        if (retryConnectCount <= MAX_RETRY_COUNT) {
                            DefaultThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An interrupt cuts the wait short and the reconnect check
                                        // below still runs.
                                        Thread.sleep(retryConnectInterval);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        DebugLog.writeDebugLogTo("client onFailure sleep InterruptedException: " + e.getMessage(), MessageManager.getLogFileName());
                                    }
                                    DebugLog.writeDebugLogTo("client onFailure reConnect mIsConnectServer: " + isConnectServer() + ", mIsNetworkAvailable: " + isNetworkAvailable(), MessageManager.getLogFileName());
                                    // Skips the retry if another path has already reconnected or
                                    // the network was marked unavailable during the wait.
                                    if (!isConnectServer() && isNetworkAvailable()) {
                                        connectServer();
                                    }
                                }
                            });
                        }
                    }

                });
            }
        });
    }

    /**
     * Starts a sender only when none is running, so each onOpen after the first reuses the live
     * thread.
     */
    private void initSendMessageThread() {
        if (sendThread == null || !sendThread.isAlive()) {
            sendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // While disconnected the loop polls every 50 ms instead of taking, so
                            // queued messages wait for the next connection.
                            if (isConnectServer()) {
                                SuperMsg superMsg = sendQueue.take();
                                String msgJson = JsonUtils.toJsonString(superMsg);
                                if (!TextUtils.isEmpty(msgJson)) {
                                    // The field can be nulled by a disconnect on another thread;
                                    // with no socket the message goes back to the head of the
                                    // queue to keep its place.
                                    WebSocket socket = webSocket;
                                    if (socket == null) {
                                        sendQueue.offerFirst(superMsg);
                                        continue;
                                    }
                                    // Acquired only after sendHeartbeat has set the flag just
                                    // before queuing a heartbeat.
                                    if (isMulticastLockHeld) {
                                        multicastLock.acquire();
                                    }
                                    // The flag is cleared before the send, so a login reply that
                                    // arrives right after it sets the flag to true and the wait
                                    // below ends at once.
                                    if (superMsg instanceof LoginMsg) {
                                        synchronized (sendLock) {
                                            sendLockNotified = false;
                                        }
                                    }
                                   socket.send(msgJson);
                                    DebugLog.info(TAG, "sent message to server: " + msgJson);
                                    DebugLog.writeDebugLogTo("sent message to server: " + msgJson, MessageManager.getLogFileName());

                                    // hold back further messages until the login response arrives
                                    if (superMsg instanceof LoginMsg) {
                                        synchronized (sendLock) {
                                            DebugLog.info(TAG, "sent LoginMsg to server wait...");
                                            DebugLog.writeDebugLogTo("sent LoginMsg to server wait...", MessageManager.getLogFileName());
                                            // Looping on the flag covers spurious wakeups and a
                                            // notify that came before this wait began.
                                            while (!sendLockNotified) {
                                                sendLock.wait();
                                            }
                                        }
                                    }
                                } else {
                                    DebugLog.error(TAG, "sent message to server error: msgJson is null");
                                    DebugLog.writeDebugLogTo("sent message to server error: msgJson is null", MessageManager.getLogFileName());
                                }
                            } else {
                                DebugLog.info(TAG, "SendMessageThread sleep for init");
                                DebugLog.writeDebugLogTo("SendMessageThread sleep for init", MessageManager.getLogFileName());

                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    DebugLog.writeDebugLogTo("SendMessageThread sleep(50) InterruptedException: " + e.getMessage(), MessageManager.getLogFileName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.error(TAG, "SendMessageThread error: " + e.getMessage());
                            DebugLog.writeDebugLogTo("SendMessageThread error: " + e.getMessage(), MessageManager.getLogFileName());

                            if (sendQueue == null) {
                                sendQueue = new LinkedBlockingDeque<SuperMsg>(512);
                            }

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                                DebugLog.writeDebugLogTo("SendMessageThread sleep(10) InterruptedException: " + e2.getMessage(), MessageManager.getLogFileName());
                            }
                        } finally {
                            // Runs after every pass, including idle passes and the continue above,
                            // so the multicast lock and the alarm's wake lock are released after
                            // the pass that sent a heartbeat.
                            try {
                                if (isMulticastLockHeld) {
                                    isMulticastLockHeld = false;
                                    multicastLock.release();
                                    releaseWakeLock();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            sendThread.start();
        } else {
            DebugLog.writeDebugLogTo("initSendMessageThread isAlive", MessageManager.getLogFileName());
        }
    }

    /**
     * Starts a receiver only when none is running; the loop idles every 50 ms while disconnected
     * and otherwise blocks on take.
     */
    private void initReceiveMessageThread() {
        if (receiveThread == null || !receiveThread.isAlive()) {
            receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (isConnectServer()) {
                                SuperMsg msg = receiveQueue.take();
                                if (msg != null) {
                                    DebugLog.info(TAG, "received message from server: " + msg + ", cmd: " + msg.cmd + ", msgSequenceId: " + msg.msgSequenceId);
                                    DebugLog.writeDebugLogTo("received message from server: " + msg + ", cmd: " + msg.cmd + ", msgSequenceId: " + msg.msgSequenceId, MessageManager.getLogFileName());
                                    // The message is applied to the login and heartbeat state
                                    // before the listener sees it, so a listener that gets a
                                    // LoginMsgRet can already read isLogin.
                                    handleReceivedMessage(msg);

                                    if (messageListener != null) {
                                        messageListener.onMessage(msg);
                                    }
                                } else {
                                    DebugLog.error(TAG, "received message from server error: msg is null");
                                    DebugLog.writeDebugLogTo("received message from server error: msg is null", MessageManager.getLogFileName());
                                }
                            } else {
                                DebugLog.info(TAG, "ReceiveMessageThread sleep for init");
                                DebugLog.writeDebugLogTo("ReceiveMessageThread sleep for init", MessageManager.getLogFileName());

                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    DebugLog.writeDebugLogTo("ReceiveMessageThread sleep(50) InterruptedException: " + e.getMessage(), MessageManager.getLogFileName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.error(TAG, "ReceiveMessageThread error: " + e.getMessage());
                            DebugLog.writeDebugLogTo("ReceiveMessageThread error: " + e.getMessage(), MessageManager.getLogFileName());

                            if (receiveQueue == null) {
                                receiveQueue = new LinkedBlockingDeque<SuperMsg>(512);
                            }

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                                DebugLog.writeDebugLogTo("ReceiveMessageThread sleep(10) InterruptedException: " + e2.getMessage(), MessageManager.getLogFileName());
                            }
                        }
                    }
                }
            });
            receiveThread.start();
        } else {
            DebugLog.writeDebugLogTo("initReceiveThread isAlive", MessageManager.getLogFileName());
        }
    }

    /**
     * Any earlier timer is cancelled, so only one resend timer runs per connection; the first
     * check comes 10 s after onOpen and then every 10 s.
     */
    private void initReSendHeartbeatTimer() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
            heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        reSendHeartbeat();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(TAG, "ReSendHeartbeatTimer error: " + e.getMessage());
                        DebugLog.writeDebugLogTo("ReSendHeartbeatTimer error: " + e.getMessage(), MessageManager.getLogFileName());
                    }
                }
            }, RETRY_INTERVAL_MS, RETRY_INTERVAL_MS);
        }
    }

    /**
     * A LoginMsg goes to the head of the queue, and sendLock is notified in case the send thread
     * is still waiting on an earlier login; it is dropped while logged in or logging. Other
     * messages join the tail in arrival order.
     */
    private void notifySendMessage(SuperMsg msg) {
        if (msg != null) {
            try {
                if (msg instanceof LoginMsg) {
                    if (isLogin() || isLogging()) {
                        DebugLog.info(TAG, "notifySendMessage not offer LoginMsg mIsLogin: " + isLogin() + ", mIsLogging: " + isLogging());
                        DebugLog.writeDebugLogTo("notifySendMessage not offer LoginMsg mIsLogin: " + isLogin() + ", mIsLogging: " + isLogging(), MessageManager.getLogFileName());
                    } else {
                        setLogging(true);
                        sendQueue.offerFirst(msg);

                        synchronized (sendLock) {
                            sendLockNotified = true;
                            sendLock.notify();
                        }
                    }
                } else {
                    sendQueue.offer(msg);
                }

                // Each queued message pushes the heartbeat alarm back 120 s.
                resetHeartbeatAlarm();
                DebugLog.info(TAG, "notifySendMessage offer msg: " + msg);
                DebugLog.writeDebugLogTo("notifySendMessage offer msg: " + msg, MessageManager.getLogFileName());
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "notifySendMessage error: " + e.getMessage());
                DebugLog.writeDebugLogTo("notifySendMessage error: " + e.getMessage(), MessageManager.getLogFileName());
            }
        }
    }

    /**
     * Parses twice: first as SuperMsg to read cmd, then as the class getMsgClass picks for it. For
     * example, cmd 4 is read as IMMessageRet; an unknown cmd is logged and dropped.
     */
    private void notifyReceiveMessage(String msgJson) {
        if (!TextUtils.isEmpty(msgJson)) {
            try {
                SuperMsg superMsg = JsonUtils.parseObject(msgJson, SuperMsg.class);
                if (superMsg != null) {
                    Class<?> msgClass = getMsgClass(superMsg.cmd);
                    if (msgClass != null) {
                        SuperMsg msg = (SuperMsg) JsonUtils.parseObject(msgJson, msgClass);
                        // Only IMMessage objects get a local id from IdGenerator in place of the
                        // parsed msgSequenceId.
                        assignSequenceId(msg);
                        receiveQueue.offer(msg);
                        DebugLog.info(TAG, "notifyReceiveMessage offer msg: " + msgJson);
                    } else {
                        DebugLog.info(TAG, "notifyReceiveMessage getMsgClass error: msgClass is null, msg: " + msgJson);
                    }
                } else {
                    DebugLog.error(TAG, "notifyReceiveMessage error: superMsg is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "notifyReceiveMessage error: " + e.getMessage());
            }
        }
    }

    /**
     * Sends only when the network is marked available, the socket is open and login has succeeded;
     * otherwise it releases the wake lock the alarm took.
     */
    private void sendHeartbeat(HeartbeatMsg msg) {
        if (isNetworkAvailable() && isConnectServer() && isLogin()) {
            // A resent heartbeat is already in the map, so it keeps its first-send time.
            if (isNotPendingHeartbeat(msg)) {
                putPendingHeartbeat(msg);
            }

            isMulticastLockHeld = true;
            sendMessage(msg);
        } else {
            releaseWakeLock();
        }
    }

    /**
     * Called by the timer every 10 s. The map iterates in hash order, not send order. Example: a
     * heartbeat first sent at 0 s with reSendCount 1 is resent at the tick after 10 s with the
     * count now 0; its time stays 0, so the next tick removes it and reconnects.
     */
    private void reSendHeartbeat() {
        if (pendingHeartbeats.size() > 0) {
            if (isNetworkAvailable() && isConnectServer() && isLogin()) {
                long currentTime = System.currentTimeMillis();
                Map<Integer, TimedMessage> map = pendingHeartbeats;
                Iterator<Integer> it = map.keySet().iterator();

                // stops at the first heartbeat that is not resent
                while (it.hasNext()) {
                    Integer seqid = it.next();
                    TimedMessage tm = map.get(seqid);
                    if (currentTime - tm.getTime() > RETRY_INTERVAL_MS) {
                        HeartbeatMsg heartbeatMsg = (HeartbeatMsg) tm.getMessage();
                        if (heartbeatMsg.reSendCount > 0) {
                            heartbeatMsg.reSendCount--;
                            sendHeartbeat(heartbeatMsg);
                            DebugLog.info(TAG, "reSendHeartbeatMsg: " + heartbeatMsg.reSendCount);
                            DebugLog.writeDebugLogTo("reSendHeartbeatMsg: " + heartbeatMsg.reSendCount, MessageManager.getLogFileName());
                            continue;
                        } else {
                            it.remove();
                            DebugLog.info(TAG, "reSendHeartbeatMsg fail after retry 1 times");
                            DebugLog.writeDebugLogTo("reSendHeartbeatMsg fail after retry 1 times", MessageManager.getLogFileName());

                            // The socket is closed and the flags reset first, because
                            // connectServer does nothing while isConnectServer or isConnecting is
                            // true.
                            disconnectServerExceptional();
                            connectServer();

                            HashMap<String, String> eventParams = new HashMap<String, String>();
                            eventParams.put("id", "reConnect");
                            eventParams.put("reason", "2");
                            ImStatManager.getInstance().onEvent("Im", eventParams);
                        }
                    }
                    break;
                }
            } else {
                // Without a logged-in connection pending heartbeats are dropped rather than
                // resent.
                pendingHeartbeats.clear();
            }
        }
    }

    private void putPendingHeartbeat(HeartbeatMsg msg) {
        pendingHeartbeats.put(msg.msgSequenceId, new TimedMessage(msg, System.currentTimeMillis()));
    }

    private boolean isNotPendingHeartbeat(HeartbeatMsg msg) {
        return !pendingHeartbeats.containsKey(msg.msgSequenceId);
    }

    private void clearPendingHeartbeats() {
        pendingHeartbeats.clear();
    }


    /**
     * A login reply with code 0 sets isLogin; any other code clears it and broadcasts
     * LOGIN_ACTION. Either way isLogging is cleared and the send loop waiting after its LoginMsg
     * is released. A heartbeat reply clears every pending heartbeat, whatever its sequence id.
     */
    private void handleReceivedMessage(SuperMsg msg) {
        if (msg != null) {
            switch (msg.cmd) {
                case 0: {
                    LoginMsgRet loginMsgRet = (LoginMsgRet) msg;
                    if (loginMsgRet.code == 0) {
                        setLogin(true);
                    } else {
                        setLogin(false);
                        sendLoginBroadcast();
                    }
                    setLogging(false);
                    synchronized (sendLock) {
                        sendLockNotified = true;
                        sendLock.notify();
                    }
                    break;
                }

                case 7: {
                    clearPendingHeartbeats();
                    break;
                }
            }
        }
    }

    /**
     * Returns null for any cmd not listed, and notifyReceiveMessage then drops the message.
     */
    private Class<?> getMsgClass(int cmd) {
        Class<?> msgClass = null;
        switch (cmd) {
            case 0:
                msgClass = LoginMsgRet.class;
                break;
            case 7:
                msgClass = HeartbeatMsgRet.class;
                break;
            case 1:
                msgClass = GetSessionListMsgRet.class;
                break;
            case 2:
                msgClass = GetHistoryMsgRet.class;
                break;
            case 3:
                msgClass = GetSessionMsgRet.class;
                break;
            case 4:
                msgClass = IMMessageRet.class;
                break;
            case 5:
                msgClass = IMMessage.class;
                break;
            case 11:
                msgClass = SetMsgReadMsgRet.class;
                break;
            case 10:
                msgClass = GetContactInfoMsgRet.class;
                break;
        }

        return msgClass;
    }

    private void assignSequenceId(SuperMsg msg) {
        if (msg instanceof IMMessage) {
            msg.msgSequenceId = IdGenerator.nextId();
        }
    }

    private void setLogging(boolean isLogging) {
        this.isLogging = isLogging;
    }

    public boolean isLogging() {
        return isLogging;
    }

    private boolean isConnecting() {
        return isConnecting;
    }

    private void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    /**
     * The previous lock is released before a new one replaces it. Because it is not
     * reference-counted, one release frees it however often it was acquired, and the timeout
     * releases it if nothing else does.
     */
    private void acquireWakeLock(Context context, long timeout) {
        if (wakeLock != null) {
            wakeLock.release();
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "novaread");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(timeout);
    }

    /**
     * Nulling the field makes later calls do nothing until acquireWakeLock runs again.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
