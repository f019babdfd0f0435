/*
 * Keeps one long-lived push connection alive for the app's registered terms. It reloads the server
 * config through ConfigDispatcher, then connects with PushChannel. It binds and unbinds terms from
 * PushTermManager, runs a ping/pong heartbeat, and acks delivered messages. Control goes in a
 * loop: reconnect asks the loader for config, onConfigLoaded calls startConnect, the channel
 * reports onSocketConnected, and bind acks and pongs schedule the next ping. Sends, connect
 * attempts and delayed config reloads all run on one shared single-thread scheduler. The connector
 * also tracks ResponseTimeoutEvents, and their callbacks call reconnect when a reply never
 * arrives.
 */
package com.qihoo.pushsdk.observer;

import android.content.Context;

import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.message.PushMessageFactory;
import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.DispatchConfig;
import com.qihoo.pushsdk.config.PushConfig;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.channel.PushChannel;
import com.qihoo.pushsdk.e.ChannelHandler;
import com.qihoo.pushsdk.e.PushConnectionListener;
import com.qihoo.pushsdk.event.EventListener;
import com.qihoo.pushsdk.event.ResponseTimeoutEvent;
import com.qihoo.pushsdk.event.SendCallback;
import com.qihoo.pushsdk.f.PushTerm;
import com.qihoo.pushsdk.f.PushTermManager;
import com.qihoo.pushsdk.f.TermStateListener;
import com.qihoo.pushsdk.util.PushLogger;
import com.qihoo.pushsdk.util.StringUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PushStackAgent implements ConfigDispatcher.ConfigLoadCallback, ChannelHandler<PushMessage2>, TermStateListener {
    private static final String TAG = "PushStackAgent";
    /**
     * Static and single-threaded, so every scheduled send, connect attempt and config reload of
     * every instance runs one at a time, in order of due time.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private PushConnectionListener appMessageHandler;
    private SocketChannel socketChannel;
    private PushChannel connector;
    private Context context;
    private PushConfig serverConfig;
    private EventListener responseTimeOutManager;
    private PushTermManager pushTermManager;
    /**
     * Counts config loads that failed in a row. onConfigLoaded resets it to zero on success and
     * raises it on failure, and getNextLoadConfigPending reads it to pick the retry delay.
     */
    private volatile int configFailedCount = 0;
    /**
     * Pending config-reload task. reconnect checks it so that only one reload is queued at a time.
     */
    private ScheduledFuture<?> reconnectFuture;
    /**
     * Pending connect task. startConnect checks it so that a second connect is not queued while
     * one is waiting.
     */
    private ScheduledFuture<?> connectRemoteFuture;
    private StackConfig stackConfig;
    private ConfigDispatcher configLoader;
    /**
     * Set to the current time on each pong, bind ack and delivered message. isConnected compares
     * it with the heartbeat timeout, so it stays 0 until the first of these arrives.
     */
    private long lastActiveTime;
    private static PushStackAgent sInstance = null;

    private PushStackAgent(Context context, StackConfig config) {
        PushLogger.debug(TAG, "[PushStackAgent construct!!!]");
        this.initStack(context, config);
    }

    /**
     * Double-checked locking creates the agent once. Later calls return that same agent and ignore
     * their context and config. A null context throws, and a null config fails when initStack logs
     * it.
     */
    public static PushStackAgent getInstance(Context context, StackConfig config) {
        if (context == null) {
            throw new RuntimeException(" getInstance content can't be null ");
        } else {
            if (sInstance == null) {
                synchronized (PushStackAgent.class) {
                    if (sInstance == null) {
                        sInstance = new PushStackAgent(context, config);
                    }
                }
            }

            return sInstance;
        }
    }

    /**
     * Runs once, from the constructor. The connector gets a ChannelListener wrapping this agent,
     * and the agent registers itself as the term manager's listener only when no manager is set
     * yet.
     */
    private synchronized void initStack(Context ctx, StackConfig config) {
        PushLogger.debug(TAG, "[initStack begin]");
        this.context = ctx;
        this.stackConfig = config;
        this.connector = PushChannel.create(new ChannelListener(this), new ChannelOptions());
        this.configLoader = ConfigDispatcher.getInstance(ctx);
        if (this.pushTermManager == null) {
            this.pushTermManager = PushTermManager.getInstance(ctx);
            this.pushTermManager.setTermChangeListener(this);
        }

        if (this.connector != null) {
            // The connector is also used as the response-timeout manager, so every
            // ResponseTimeoutEvent below is tracked by the channel itself.
            this.setResponseTimeOutManager(this.connector);
        }

        PushLogger.debug(TAG, "initStack:" + this.stackConfig.toString());
    }

    public void setAppMessageHandler(PushConnectionListener handler) {
        this.appMessageHandler = handler;
    }

    private void setResponseTimeOutManager(EventListener manager) {
        if (manager != null) {
            this.responseTimeOutManager = manager;
        }

    }

    /**
     * Cancels the pending reload and connect tasks with cancel(false), so a task that is already
     * running finishes. It then closes the connection, stops term checks and clears the server
     * config, which makes isConnected return false from then on.
     */
    private synchronized void destroyStack() {
        PushLogger.debug(TAG, "[destoryStack]");
        if (this.reconnectFuture != null) {
            this.reconnectFuture.cancel(false);
            this.reconnectFuture = null;
        }

        if (this.connectRemoteFuture != null) {
            this.connectRemoteFuture.cancel(false);
            this.connectRemoteFuture = null;
        }

        this.disconnect();
        if (this.pushTermManager != null) {
            this.pushTermManager.stopCheckTerms();
            this.pushTermManager = null;
        }

        if (this.serverConfig != null) {
            this.serverConfig = null;
        }

    }

    public static void destroy(PushStackAgent agent) {
        PushLogger.debug(TAG, "[destory push stack]");
        agent.destroyStack();
    }

    /**
     * Closes the channel first and then the socket. Errors from closing the socket are only
     * logged, and the field is cleared anyway, so later checks treat the agent as disconnected.
     */
    private synchronized void disconnect() {
        PushLogger.debug(TAG, "[disconnect]");
        if (this.connector != null) {
            this.connector.close();
        }

        if (this.socketChannel != null) {
            try {
                PushLogger.debug(TAG, "mSocketChannel!=null,try to close");
                this.socketChannel.close();
            } catch (Exception e) {
                PushLogger.debug(TAG, e.getLocalizedMessage(), e);
            }

            this.socketChannel = null;
        }

    }

    /**
     * Leaves early in two cases: the socket is connected and no forced restart was asked for, or a
     * reload task is still pending. Otherwise it tells the loader the connection is down and
     * schedules a config reload after delayMillis. For example, reconnect(true, 0) after a pong
     * timeout reloads at once even while the socket still looks connected.
     */
    private synchronized void reconnect(boolean forceDisconnect, long delayMillis) {
        PushLogger.debug(TAG, "[======= reconncet =======]");
        if (this.socketChannel != null && this.socketChannel.isConnected() && !forceDisconnect) {
            PushLogger.debug(TAG, String.format("reconncet now connected and isForceDisconnect:%b", new Object[]{Boolean.valueOf(forceDisconnect)}));
        } else if (this.reconnectFuture != null && !this.reconnectFuture.isDone()) {
            PushLogger.debug(TAG, String.format("mReconnectingFuture reconnect is exist task,ignore this action"));
        } else {
            this.configLoader.onDisconnected(this.serverConfig);
            // Reconnecting starts by reloading the push configuration
            this.reconnectFuture = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // The loader reports back through onConfigLoaded and passes forceDisconnect
                    // along, which decides whether the old connection is closed before the new
                    // connect.
                    PushStackAgent.this.configLoader.loadPushConfigure(PushStackAgent.this, forceDisconnect);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }

    }

    @Override
    public void onSocketConnected(SocketChannel socketChannel) {
        PushLogger.debug(TAG, "onConnected ");
        if (socketChannel != null) {
            this.socketChannel = socketChannel;
            if (this.pushTermManager == null) {
                this.pushTermManager = PushTermManager.getInstance(this.context);
            }

            // Uses the same id string as the connecting-timeout event registered in startConnect,
            // so this call addresses that pending event now that the connect has succeeded.
            this.responseTimeOutManager.onError("" + ResponseTimeoutEvent.baseId);
            this.pushTermManager.onConnected();
            this.configLoader.onConnected(this.serverConfig);
        }

    }

    @Override
    public void release() {
        PushLogger.debug(TAG, "onDisconnected ");
        this.pushTermManager.onDisconnected();
        this.configLoader.onDisconnected(this.serverConfig);
        this.configLoader.loadPushConfigure(this, true);
        this.responseTimeOutManager.onReset();
    }

    @Override
    public void onRecvPong(final PushMessage2 message) {
        PushLogger.info(TAG, "onRecvPong");
        PushLogger.info(TAG, "HeartBeatTimeOut:" + this.serverConfig.getHeartBeatTimeOut());
        this.lastActiveTime = System.currentTimeMillis();

        try {
            this.responseTimeOutManager.onMessage(message);
            // Next ping goes out 5 seconds before the heartbeat timeout
            PushMessage2 pushMessage2 = PushMessageFactory.createPing();
            // The pong-timeout callback forces a reconnect whenever it fires, without checking the
            // timedOut flag.
            this.sendMessage(pushMessage2, this.serverConfig.getHeartBeatTimeOut() - 5000L, new ResponseTimeoutEvent(pushMessage2, this.stackConfig.getPongTimeOut(), new ResponseTimeoutEvent.Callback() {
                @Override
                public void onResult(String eventId, boolean timedOut) {
                    PushLogger.debug(TAG, "pong timeout eventId:" + eventId);
                    PushStackAgent.this.reconnect(true, 0L);
                }
            }), null);
        } catch (Exception e) {
            PushLogger.error(TAG, e.getLocalizedMessage(), e);
        }

    }

    @Override
    public void onRecvBindAck(final PushMessage2 message) {
        PushLogger.debug(TAG, "onRecvBindAck " + message.toString());
        this.lastActiveTime = System.currentTimeMillis();
        if (this.pushTermManager != null) {
            // Passes true, marking the term as bound, while onRecvUnbindAck passes false for the
            // same message path.
            this.pushTermManager.onBindMessage(message, true);
        }

        try {
            this.responseTimeOutManager.onMessage(message);
            PushMessage2 ping = PushMessageFactory.createPing();
            this.sendMessage(ping, this.serverConfig.getHeartBeatTimeOut() - 5000L, new ResponseTimeoutEvent(ping, this.stackConfig.getPongTimeOut(), new ResponseTimeoutEvent.Callback() {
                @Override
                public void onResult(String eventId, boolean timedOut) {
                    PushLogger.debug(TAG, "pong timeout eventId:" + eventId);
                    PushStackAgent.this.reconnect(true, 0L);
                }
            }), null);

        } catch (Exception e) {
            PushLogger.error(TAG, "onRecvBindAck exception ", e);
        }

    }

    @Override
    public void onRecvUnbindAck(PushMessage2 message) {
        PushLogger.debug(TAG, "onRecvUnbindAck " + message.toString());
        if (this.pushTermManager != null) {
            this.pushTermManager.onBindMessage(message, false);
        }

        this.responseTimeOutManager.onMessage(message);
    }

    @Override
    public void onRecvMessage(PushMessage2 message) {
        PushLogger.debug(TAG, "onRecvMessage message:" + message.toString());
        this.lastActiveTime = System.currentTimeMillis();
        boolean isSendMessageToApp = false;
        String ack = message.getStringValue("ack");
        if (this.appMessageHandler != null) {
            isSendMessageToApp = this.appMessageHandler.handleMessage(message);
        }

        if (StringUtils.isEmpty(ack) || !isSendMessageToApp) {
            PushLogger.error(TAG, String.format("the ack is null and isSendMessageToApp:%b,please check", new Object[]{Boolean.valueOf(isSendMessageToApp)}));
        } else {
            PushMessage2 msgAck = PushMessageFactory.createAck(ack);

            try {
                // Sent at once with no timeout event, so a lost ack never triggers a reconnect.
                this.sendMessage(msgAck, 0L, null, null);
            } catch (Exception e) {
                PushLogger.error(TAG, e.getLocalizedMessage(), e);
            }
        }

    }

    @Override
    public void onSendPing(PushMessage2 message, boolean success) {
        PushLogger.info(TAG, "onSendPing " + message.toString());
    }

    @Override
    public void onSendBind(PushMessage2 message, boolean success) {
        PushLogger.debug(TAG, String.format("onSendBind isSuccess:%b,message:%s", new Object[]{Boolean.valueOf(success), message.toString()}));
    }

    @Override
    public void onSendUnBind(PushMessage2 message, boolean success) {
        PushLogger.debug(TAG, String.format("onSendUnBind isSuccess:%b,message:%s", new Object[]{Boolean.valueOf(success), message.toString()}));
    }

    @Override
    public void onSenddMsgAck(PushMessage2 message, boolean success) {
        PushLogger.debug(TAG, "onSenddMsgAck " + message.toString());
    }

    @Override
    public void sendMessage(final PushMessage2 message, final long delayMillis, final ResponseTimeoutEvent responseTimeoutEvent, final SendCallback sendCallback) throws IOException {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    PushLogger.info(TAG, "sendMessage " + message.toString());
                    PushStackAgent.this.connector.send(PushStackAgent.this.socketChannel, message);
                    if (responseTimeoutEvent != null) {
                        PushLogger.debug(TAG, "=== >mResponseTimeOutEventManager.addResponseTimeOutEvent ==== >");
                        // The timeout event is registered only after send returns without an
                        // exception, so the reply timer starts after the write and not when the
                        // message was queued.
                        PushStackAgent.this.responseTimeOutManager.onEventTimeout(responseTimeoutEvent);
                    } else {
                        PushLogger.debug(TAG, String.format("sendMessage responseTimeOutEvent == null message:%s", new Object[]{message.toString()}));
                    }
                } catch (Exception e) {
                    PushLogger.error(TAG, e.getMessage(), e);
                    if (sendCallback != null) {
                        sendCallback.onFailure(e);
                    }
                }

            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds the address from the given config right away, then connects after the given delay
     * unless a previous connect task is still pending.
     */
    private void startConnect(final PushConfig config, final long pendings) {
        PushLogger.debug(TAG, String.format("[startConnect ip:%s,port:%s]", new Object[]{config.getServerIp(), config.getServerPort()}));
        if (this.connectRemoteFuture != null && !this.connectRemoteFuture.isDone()) {
            PushLogger.debug(TAG, "mConnectRemoteFuture previous retry task don' work,ignore this time!!!");
        } else {
            final InetSocketAddress address = new InetSocketAddress(config.getServerIp(), config.getServerPort());
            this.connectRemoteFuture = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        PushLogger.debug(TAG, "[PushStackAgent try connecting remote]");
                        PushStackAgent.this.connector.connect(address);
                        // Uses ResponseTimeoutEvent.baseId as the event id, the same id that
                        // onSocketConnected sends to onError once the socket is up.
                        PushStackAgent.this.responseTimeOutManager.onEventTimeout(new ResponseTimeoutEvent("" + ResponseTimeoutEvent.baseId, PushStackAgent.this.stackConfig.getConnectingTimeOut(), new ResponseTimeoutEvent.Callback() {
                            @Override
                            public void onResult(String eventId, boolean timedOut) {
                                // Only a real timeout triggers a retry. It is an unforced
                                // reconnect with the failure-based delay, and an IOException from
                                // connect is only logged, with no retry scheduled here.
                                if (timedOut) {
                                    PushLogger.debug(TAG, "onEvent connecting timeout");
                                    PushStackAgent.this.reconnect(false, PushStackAgent.this.getNextLoadConfigPending());
                                }

                            }
                        }));
                    } catch (IOException e) {
                        PushLogger.debug(TAG, e.toString(), e);
                    }

                }
            }, pendings, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void onTermsRemoved(Map<String, PushTerm> removedTerms) {
        for (Map.Entry<String, PushTerm> entry : removedTerms.entrySet()) {
            PushLogger.debug(TAG, String.format("onTermNeedRemove appId:%s", new Object[]{entry.getValue().getAppId()}));
            PushMessage2 unbindMsg = PushMessageFactory.createUnbind(entry.getValue());
            int origStatus = entry.getValue().getStatus();

            try {
                PushLogger.debug(TAG, String.format("send unbind message appid:%s,registerId:%s", new Object[]{entry.getValue().getAppId(), entry.getValue().getRegisterId()}));
                if (this.socketChannel != null && this.socketChannel.isConnected()) {
                    PushLogger.debug(TAG, "onTermNeedUnBind mSocketChannel != null ");
                    this.sendMessage(unbindMsg, 0L, new ResponseTimeoutEvent(unbindMsg, this.stackConfig.getUnBindAckTimeOut(), new ResponseTimeoutEvent.Callback() {
                        @Override
                        public void onResult(String eventId, boolean timedOut) {
                            PushLogger.debug(TAG, "unbind ack timeout eventId:" + eventId);
                            PushStackAgent.this.reconnect(true, 0L);
                        }
                    }), null);
                }

                PushLogger.debug(TAG, String.format("remove term from  mInvalidatePushTermMap appid:%s,registerId:%s", new Object[]{entry.getValue().getAppId(), entry.getValue().getRegisterId()}));
            } catch (ClosedSelectorException e) {
                PushLogger.debug(TAG, e.getLocalizedMessage(), e);
                // Puts back the status that was read before the send attempt, both for a closed
                // selector and for any other exception.
                entry.getValue().setStatus(origStatus);
            } catch (Exception e) {
                PushLogger.debug(TAG, e.getLocalizedMessage(), e);
                entry.getValue().setStatus(origStatus);
            }
        }
    }

    /**
     * With a heartbeat timeout of 240000 ms, this stays true while the last pong, bind ack or
     * message came less than 250000 ms ago and the socket is still connected.
     */
    public boolean isConnected() {
        // Connected only while traffic was seen within the heartbeat timeout plus 10 seconds
        boolean b = this.socketChannel != null && this.socketChannel.isConnected() && this.serverConfig != null && System.currentTimeMillis() - this.lastActiveTime < this.serverConfig.getHeartBeatTimeOut() + 10000L;
        PushLogger.debug(TAG, "isConnected:" + b);
        return b;
    }

    private boolean isConnecting() {
        // Treats a config load that started less than 10000 ms ago as a connection attempt still
        // in progress.
        boolean connecting = System.currentTimeMillis() - this.configLoader.lastLoadTime < 10000L;
        PushLogger.debug(TAG, "isConnecting:" + connecting);
        return connecting;
    }

    @Override
    public void onTermRebind(PushTerm term) {
        if (!this.isConnected() && !this.isConnecting()) {
            term.setStatus(0);
            PushLogger.debug(TAG, "checkAndRebind: push is not working!");
            this.configLoader.loadPushConfigure(this, true);
        } else {
            PushLogger.debug(TAG, "checkAndRebind: push is working!");
        }

    }

    @Override
    public synchronized void onTermBind(final PushTerm term) {
        PushLogger.debug(TAG, String.format("onTermNeedBind send bind message appid:%s,registerId:%s", new Object[]{term.getAppId(), term.getRegisterId()}));
        // The bind message is built from the current server config, so it carries whatever
        // onConfigLoaded last stored.
        final PushMessage2 message = PushMessageFactory.createBind(term, this.serverConfig);
        if (this.socketChannel != null && this.socketChannel.isConnected()) {
            try {
                this.sendMessage(message, 0L, new ResponseTimeoutEvent(message, this.stackConfig.getBindAckTimeOut(), new ResponseTimeoutEvent.Callback() {
                    @Override
                    public void onResult(String eventId, boolean timedOut) {
                        PushLogger.debug(TAG, "bind ack timeout eventId:" + eventId);
                        PushStackAgent.this.reconnect(true, 0L);
                    }
                }), (SendCallback) null);
            } catch (Exception e) {
                PushLogger.error(TAG, e.getLocalizedMessage(), e);
            }
        } else {
            PushLogger.debug(TAG, "onTermNeedBind mSocketChannel is not connected,so need to connect to server");
            // Nothing is queued while disconnected. A forced config reload leads to a new
            // connection instead.
            this.configLoader.loadPushConfigure(this, true);
        }

    }

    @Override
    public void onTermUnbind(final PushTerm term) {
        PushLogger.debug(TAG, String.format("onTermNeedUnBind send unbind message appid:%s,registerId:%s", new Object[]{term.getAppId(), term.getRegisterId()}));
        PushMessage2 unbindMessage = PushMessageFactory.createUnbind(term);
        if (this.socketChannel == null || !this.socketChannel.isConnected()) {
            PushLogger.debug(TAG, "onTermNeedUnBind mSocketChannel == null don't do anything");
            this.pushTermManager.onBindResult(term.getAppId(), false);
        } else {
            try {
                this.sendMessage(unbindMessage, 0L, new ResponseTimeoutEvent(unbindMessage, this.stackConfig.getUnBindAckTimeOut(), new ResponseTimeoutEvent.Callback() {
                    @Override
                    public void onResult(String eventId, boolean timedOut) {
                        PushLogger.debug(TAG, "unbind ack timeout eventId:" + eventId);
                        PushStackAgent.this.reconnect(true, 0L);
                    }
                }), new SendCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        PushLogger.error(TAG, String.format("onTermNeedUnBind send unbindMessage onException"), e);
                        PushStackAgent.this.pushTermManager.onBindResult(term.getAppId(), false);
                    }
                });
            } catch (Exception e) {
                PushLogger.error(TAG, e.getLocalizedMessage(), e);
            }

        }
    }

    private long getNextLoadConfigPending() {
        // Let the base be getDispatcherFailedNextPending. Up to two failures give the base. From
        // three failures on, the delay is count times base: a product of exactly 3 gives 10000 and
        // a larger one gives 60000. With a base of 1000, one failure waits 1000 ms and three
        // failures give 3000, which becomes 60000.
        long pending = (long) this.configFailedCount * this.stackConfig.getDispatcherFailedNextPending();
        if (this.configFailedCount <= 2) {
            pending = this.stackConfig.getDispatcherFailedNextPending();
        } else if (pending == 3L) {
            pending = 10000L;
        } else if (pending > 3L) {
            pending = 60000L;
        }

        PushLogger.debug(TAG, String.format("getNextLoadConfigPending, mGetDispachListFailedCount:%s,pendingTime:%d", new Object[]{this.configFailedCount, pending}));
        return pending;
    }

    @Override
    public void onConfigLoaded(DispatchConfig dispatchConfig, PushConfig pushConfig, boolean success, int reason, boolean forceDisconnect) {
        if (success && pushConfig != null && dispatchConfig != null) {
            PushLogger.debug(TAG, String.format("onConfigLoad config:%s", new Object[]{pushConfig}));
            this.serverConfig = pushConfig;
            PushLogger.debug(TAG, String.format("[onConfigLoad finished ip:%s,port:%d,heartbeatRate:%d]", new Object[]{this.serverConfig.getServerIp(), this.serverConfig.getServerPort(), this.serverConfig.getHeartBeatTimeOut()}));
            long pending = dispatchConfig.getNextRetryPending();
            // Resetting the count here means the next failure chain starts again from the base
            // delay.
            this.configFailedCount = 0;
            PushLogger.debug(TAG, String.format("onConfigLoad success pendingTime:%d to start connection", new Object[]{pending}));
            if (forceDisconnect) {
                PushLogger.debug(TAG, String.format("onConfigLoad isForceDisconnect:%b", new Object[]{forceDisconnect}));
                // The old connection is closed before startConnect, so the new connect does not
                // overlap the forced-out one.
                this.disconnect();
            }

            this.startConnect(this.serverConfig, pending);
        } else {
            PushLogger.debug(TAG, "onConfigLoad failed ,try again reason:" + reason);
            // Raised before getNextLoadConfigPending runs, so the first failure is computed with a
            // count of 1. Clearing serverConfig makes isConnected false until a load succeeds.
            ++this.configFailedCount;
            this.serverConfig = null;
            // Reason 1 means the network is not connected
            if (reason != 1) {
                PushLogger.debug(TAG, "onConfigLoad failed!!!");
                this.reconnect(false, this.getNextLoadConfigPending());
            } else {
                PushLogger.debug(TAG, "onConfigLoad failed!!! network is not connected!!!,don't try to reconnect");
            }
        }

    }
}
