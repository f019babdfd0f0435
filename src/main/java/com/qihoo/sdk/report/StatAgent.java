/*
 * StatAgent is a static entry point for recording analytics events, sessions and page views and
 * for starting their upload. Most public methods switch to the application context and queue their
 * work on the shared executor, so callers return before anything is stored or sent. init runs
 * once: it sets up configuration on the caller's thread and queues the rest of the startup in the
 * background. onResume and endSession share the sessionStartTime and sessionId fields, and
 * onPageStart and endPage share pageStartTime and pageId, so each end call reads what the matching
 * start call last wrote. Built events go to DataSender and are uploaded through Logger.sendReport
 * only when auto-tracking and the network allow it. Failures inside background tasks are
 * re-reported as events labelled "dcsdk", and sendEvent caps these at three.
 */
package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.sdk.report.a.PrefsStore;
import com.qihoo.sdk.report.a.SdkConfig;
import com.qihoo.sdk.report.a.ClientDataBuilder;
import com.qihoo.sdk.report.a.ReportScheduler;
import com.qihoo.sdk.report.a.Bootstrap;
import com.qihoo.sdk.report.a.SessionTracker;
import com.qihoo.sdk.report.a.SendDateStore;
import com.qihoo.sdk.report.a.Logger;
import com.qihoo.sdk.report.a.EventBuilder;
import com.qihoo.sdk.report.a.ConnectivityMonitor;
import com.qihoo.sdk.report.b.EventDb;
import com.qihoo.sdk.report.c.ExecutorHolder;
import com.qihoo.sdk.report.e.DataSender;
import com.qihoo.sdk.report.g.SocialEvent;
import com.qihoo.sdk.report.network.NetworkSender;
import com.qihoo.sdk.report.network.SurvivalService;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DC上报工具类
 */
public class StatAgent {
    /**
     * 日志前缀
     */
    public static final String TAG = "QHStatAgent";

    /**
     * 版本号
     */
    public final static String VERSION = "2.4.5s";

    /**
     * Kept only in memory. Written by setChannel and returned by getChannel, whatever context
     * getChannel is given.
     */
    private static String channel;

    private static boolean enabled = true;

    /**
     * Start time in milliseconds of the current session, set by onResume. While it is zero or
     * negative, endSession returns without recording anything.
     */
    private static long sessionStartTime = 0L;

    /**
     * Session id taken from Logger.getSessionId in onResume. endSession copies it together with
     * sessionStartTime.
     */
    private static String sessionId = null;

    /**
     * Start time in milliseconds of the last page passed to onPageStart. endPage uses it as the
     * start of every record it sends.
     */
    private static long pageStartTime = 0L;

    /**
     * Id of the last page passed to onPageStart. Only one page is tracked, so a second onPageStart
     * overwrites the first.
     */
    private static String pageId = null;


    /**
     * Created eagerly and returned by getInstance. Every other member is static, so the instance
     * holds no state of its own.
     */
    private static StatAgent instance = new StatAgent();

    /**
     * Every task this class queues itself goes to this executor, including those from init, the
     * connectivity listener, sessions, pages and user data.
     */
    static ExecutorService executor = ExecutorHolder.executor;

    /**
     * Set after the first init attempt even when that attempt threw, so init never runs its body a
     * second time.
     */
    private static boolean initialized = false;

    /**
     * When false, sendSessionData records the session but skips the page record it would otherwise
     * send at session end.
     */
    private static boolean autoReport = true;

    /**
     * Keeps the immediate-report branch of the connectivity listener from starting a second
     * sendReport while one is still running.
     */
    private static boolean uploading = false;

    /**
     * Read by the connectivity listener only when a StartDate exists and no LastSendDate does.
     * sendLaunchInfo sets it to true when it finds no network.
     */
    private static boolean immediateReport = false;

    /**
     * Controls whether a few error paths print a stack trace or log a warning.
     */
    private static boolean debugMode = false;

    /**
     * Makes registerSurvivalFeedback register its connectivity listener once per process.
     */
    private static boolean feedbackRegistered = false;

    private StatAgent() {
    }

    /**
     * 设置网络恢复后是否立即上报
     * @param immediate
     */
    public static void setImmediateReport(boolean immediate) {
        // Has an effect only through the connectivity listener's branch for a missing
        // LastSendDate. Nothing sends at the moment this flag is set.
        immediateReport = immediate;
    }

    /**
     * 统计初始化
     */
    public static synchronized void init(final Context context) {
        // The method is synchronized, so concurrent first calls wait here and only one of them
        // runs the startup body.
        if (!initialized) {
            try {
                // Everything below keeps the application context, not the caller's component,
                // because the background tasks can outlive that component.
                final Context appContext = context.getApplicationContext();

                // This call runs on the caller's thread before init returns. The steps in the
                // runnable below run later on the executor, so callers must not expect them to be
                // finished when init returns.
                SdkConfig.init(appContext);

                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The steps run in a fixed order: bootstrap, then the network sender,
                            // the connectivity listener, loading the configuration and finally the
                            // event database.
                            Bootstrap.init(appContext);

                            NetworkSender.init(appContext);
                            startNetworkListener(appContext);
                            SdkConfig.loadConfig(appContext);
                            // 初始化数据库
                            try {
                                // The database open has its own try, so a failure there is logged
                                // while the steps before it still count as done. Errors in the
                                // outer try are dropped without logging.
                                EventDb.open(appContext);
                            } catch (Exception e) {
                                Logger.logError(TAG, "", e);
                            }
                        } catch (OutOfMemoryError e) {
                            //do nothing
                        } catch (StackOverflowError e) {
                            //do nothing
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                };
                executor.execute(runnable);

            } catch (Exception e) {

                // A synchronous failure is self-reported as a "dcsdk" event only when
                // Logger.isLogEnabled accepts the configured log mode with 2. In every case it is
                // also logged.
                int logMode = SdkConfig.getLogMode(context);
                if (Logger.isLogEnabled(logMode, 2)) {
                    reportLabeledEvent(context, Logger.stackTraceOf(e), "dcsdk");
                }
                Logger.logError(TAG, "", e);
            }

            // Placed after the catch, so a failed attempt still marks the agent as initialized.
            initialized = true;
        }
    }

    /**
     * 监听手机网络连接类
     *
     * @param context
     */
    private static void startNetworkListener(final Context context) {
        Logger.log(TAG, "startListener");
        // Screen-on and connectivity-change callbacks call sendIfNeeded only when they report an
        // available network. Screen-off is ignored.
        ConnectivityMonitor.register(context.getApplicationContext(), new ConnectivityMonitor.ConnectivityListener() {

            @Override
            public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                Logger.log(TAG, "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                if (networkIsAvailable) {
                    sendIfNeeded();
                }
            }

            @Override
            public void onScreenOff(boolean networkIsAvailable, int networkClass) {
            }

            @Override
            public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                Logger.log(TAG, "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                if (networkIsAvailable) {
                    sendIfNeeded();
                }
            }

            private void sendIfNeeded() {
                // The check-and-send decision runs on the executor, not on the callback's thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is sent until a StartDate entry exists. Without a LastSendDate
                        // entry, a send happens only after setImmediateReport(true). With one, the
                        // task waits one second and sends only when DataSender reports pending
                        // data.
                        if (SendDateStore.hasDate(context, SendDateStore.DateKey.StartDate.name())) {
                            if (!SendDateStore.hasDate(context, SendDateStore.DateKey.LastSendDate.name())) {

                                if (immediateReport) {
                                    Logger.log(TAG, "立即上报");
                                    if (!uploading) {
                                        uploading = true;
                                        // The true argument is passed to sendReport here. The
                                        // delayed branch below passes false.
                                        Logger.sendReport(context, true);
                                        uploading = false;
                                    }
                                }
                            } else {
                                try {
                                    Thread.sleep(1000);
                                    // sendReport(false) runs only when hasPendingData returns
                                    // true. Any exception, including an interrupted sleep, drops
                                    // this attempt silently.
                                    if (DataSender.hasPendingData(context)) {
                                        Logger.log(TAG, "has data, starting...");
                                        Logger.sendReport(context, false);
                                    }
                                } catch (Exception e) {
                                    //do nothing
                                }
                            }
                        }
                    }
                };
                // Each qualifying callback queues its own task, so quick network flaps can queue
                // several checks.
                executor.execute(runnable);
            }
        });
    }

    /**
     * 启动后台服务
     *
     * @param context
     */
    protected static void startSurvivalService(Context context) {
        // Starts the service with an explicit intent. The only caller shown is the survival
        // connectivity handler.
        context.startService(new Intent(context, SurvivalService.class));
    }


    public static StatAgent getInstance() {
        return instance;
    }

    /**
     * 启动会话分析
     *
     * @param context
     */
    public static void startSession(Context context) {
        // 数据统计初始化
        init(context);

        // The Thread object below is never started. The executor calls its run method directly on
        // one of its own threads.
        final Context ctx = context.getApplicationContext();
        Thread checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 定时上报检测
                reporter = ReportScheduler.getInstance();
                reporter.start(ctx);
            }
        });

        executor.execute(checkThread);
    }

    /**
     * Holds the ReportScheduler last started by startSession. Nothing else shown here reads it.
     */
    private static ReportScheduler reporter;

    /**
     * 统计自定义事件，不带标签
     *
     * @param context
     * @param eventId
     */
    public static void reportEvent(Context context, String eventId) {
        // Same as a labelled event with a null label, so the "dcsdk" cap in sendEvent never
        // applies to it.
        reportLabeledEvent(context, eventId, (String) null);
    }

    /**
     * 统计自定义事件，带标签
     *
     * @param context
     * @param eventId
     * @param label   标签
     */
    public static void reportLabeledEvent(Context context, final String eventId, final String label) {
        final Context ctx = context.getApplicationContext();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Throwable, including errors, is logged here and goes no further, so
                    // callers never learn that an event failed.
                    sendEvent(ctx, eventId, label);
                } catch (Throwable e) {
                    Logger.logError(TAG, "", e);
                }
            }
        };
        executor.execute(runnable);
    }

    private static void sendEvent(Context context, String eventId, String label) {
        // A no-op after the first call, because init checks the initialized flag.
        init(context);
        // dcsdk事件最多上报3次
        if ((label != null) && (label.equalsIgnoreCase("dcsdk"))) {
            // The shared SdkConfig.dcsdkErrors counter caps self-reported errors. The label check
            // ignores case. For example, the first three "dcsdk" events raise the counter from 0
            // to 3, and a fourth returns here. The counter rises before the event is built, so a
            // failed build still uses up one of the three.
            if (SdkConfig.dcsdkErrors >= 3) {
                return;
            }
            ++SdkConfig.dcsdkErrors;
        }
        // The event is always stored through DataSender. It is uploaded at once only when
        // auto-tracking is on and the network is available, otherwise it stays stored for a later
        // send.
        JSONObject event = EventBuilder.buildEvent(eventId, context, label);
        Logger.log(TAG, event.toString());
        DataSender.saveEvent(context.getApplicationContext(), SessionTracker.getDeviceId(context.getApplicationContext()), event, true);

        if (ReportConfig.isAutoTrack(context.getApplicationContext()) && Logger.isNetworkAvailable(context.getApplicationContext())) {
            Logger.sendReport(context, true);
        }
    }

    /**
     * 社交事件统计
     *
     * @param context
     * @param socialEvent
     */
    public static void reportSocialEvent(final Context context, final SocialEvent socialEvent) {
        final Context appContext = context.getApplicationContext();
        // init checks the flag itself as well, so this outer check only skips the synchronized
        // call.
        if (!initialized) {
            init(context);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // When SdkConfig's flags lack 17, the social event is neither built nor sent.
                    if (SdkConfig.getFlags(appContext).hasFlag(17)) {
                        JSONObject event = EventBuilder.buildSocialEvent(socialEvent);
                        DataSender.sendData(appContext, event, "social");
                        if (ReportConfig.isAutoTrack(appContext) && Logger.isNetworkAvailable(appContext)) {
                            try {
                                // This inner try keeps an upload failure to a log line, so it is
                                // not self-reported as a "dcsdk" event like other exceptions in
                                // this task.
                                Logger.sendReport(appContext, true);
                            } catch (Exception e) {
                                Logger.log(TAG, "fail to post socialEventContent");
                            }
                        }
                    }
                } catch (OutOfMemoryError oo) {
                    Logger.logError(TAG, "", oo);
                } catch (Exception e) {
                    int logMode = SdkConfig.getLogMode(appContext);
                    if (Logger.isLogEnabled(logMode, 2)) {
                        reportLabeledEvent(appContext, Logger.stackTraceOf(e), "dcsdk");
                    }
                    Logger.logError(TAG, "Exception occurred in onSocialEvent()", e);
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 单一事件统计
     *
     * @param context
     * @param eventId
     */
    public static void reportSimpleEvent(Context context, String eventId) {
        // The public report variants below all pass through dispatchReport and differ only in
        // defaults. Unless the caller supplies them, acc is 1, the level is L5, the mode is A, and
        // label, map, bucket and tag are null.
        dispatchReport(context, eventId, null, null, 1, ReportLevel.L5, ReportMode.A, null, null);
    }

    /**
     * 上报计数事件
     *
     * @param context
     * @param eventId
     * @param acc
     */
    public static void reportCountedEvent(Context context, String eventId, int acc) {
        // Passes the same arguments as reportTypedEvent.
        dispatchReport(context, eventId, null, null, acc, ReportLevel.L5, ReportMode.A, null, null);
    }

    /**
     * 上报带标签计数事件
     * <p>
     * acc 为上报的计数
     * </p>
     *
     * @param context
     * @param eventId
     * @param label
     */
    public static void reportLabeledCountEvent(Context context, String eventId, String label, int acc) {
        dispatchReport(context, eventId, label, null, acc, ReportLevel.L5, ReportMode.A, null, null);
    }

    /**
     * 上报事件以及事件级别
     *
     * @param context
     * @param eventId
     * @param label
     * @param acc
     * @param level
     * @param mode
     */
    public static void reportEventWithLevel(Context context, String eventId,
                                            String label, int acc, ReportLevel level, ReportMode mode) {
        // The only variant with no map that lets the caller choose both the level and the mode.
        dispatchReport(context, eventId, label, null, acc, level, mode, null, null);
    }

    /**
     * 上报带有额外信息Map的事件，用于自定义事件
     *
     * @param context
     * @param eventId
     * @param map     键值对集合
     */
    public static void reportMapEvent(Context context, String eventId, HashMap<String, String> map) {
        // Same as reportMapEventCount with acc fixed at 1.
        dispatchReport(context, eventId, null, map, 1, ReportLevel.L5, ReportMode.A, null, null);
    }

    /**
     * 上报带有额外信息Map的事件，用于自定义事件。
     * <p>
     * acc 标示上报的累计次数
     *
     * @param context
     * @param eventId
     * @param map     键值对集合
     */
    public static void reportMapEventCount(Context context, String eventId, HashMap<String, String> map, int acc) {
        dispatchReport(context, eventId, null, map, acc, ReportLevel.L5, ReportMode.A, null, null);
    }

    /**
     * 上报带有额外信息Map的事件，用于自定义事件。
     * <p>
     * acc 标示上报的累计次数
     *
     * @param context
     * @param eventId
     * @param map     键值对集合
     */
    public static void reportMapEventWithLevel(Context context, String eventId, HashMap<String, String> map, int acc,
                                               ReportLevel uploadLevel, ReportMode analysisMode) {
        dispatchReport(context, eventId, null, map, acc, uploadLevel, analysisMode, null, null);
    }

    /**
     * 上报带有额外信息Map的事件，用于自定义事件。
     * <p>
     * acc 标示上报的累计次数
     *
     * @param context
     * @param eventId
     * @param map     键值对集合
     */
    public static void reportMapEventFull(Context context, String eventId, HashMap<String, String> map, int acc,
                                          ReportLevel uploadLevel, ReportMode analysisMode, String label, AbTestTag abTag) {
        dispatchReport(context, eventId, null, map, acc, uploadLevel, analysisMode, label, abTag);
    }

    /**
     * 上报计数事件
     *
     * @param context
     * @param eventId 事件id
     * @param acc     计数
     */
    public static void reportTypedEvent(Context context, String eventId, int acc) {
        dispatchReport(context, eventId, null, null, acc, ReportLevel.L5, ReportMode.A, null, null);
    }

    /**
     * 上报带标签计数事件
     *
     * @param context
     * @param eventId 事件id
     * @param label   标签
     * @param acc     计数
     */
    public static void reportLabeledTypedEvent(Context context, String eventId, String label, int acc) {
        dispatchReport(context, eventId, label, null, acc, ReportLevel.L5, ReportMode.A, null, null);
    }

    /**
     * 上报事件，指定分析模式
     *
     * @param context
     * @param eventId      事件id
     * @param label        标签
     * @param acc          计数
     * @param analysisMode 分析模式
     */
    public static void reportEventWithMode(Context context, String eventId, String label, int acc,
                                           ReportMode analysisMode, String bucket, AbTestTag abTag) {
        // The bucket and A/B tag are passed through unchanged, and the level is fixed at L5.
        dispatchReport(context, eventId, label, null, acc, ReportLevel.L5, analysisMode, bucket, abTag);
    }

    /**
     * 以推送事件的方式上报
     *
     * @param context
     * @param eventId
     * @param duration 作为type上报
     */
    public static void reportDurationEvent(Context context, String eventId, long duration) {
        // The duration becomes the push event's type. For example, a duration of 3 becomes type 3,
        // which sendJsonObject later turns into the "type" value 1.
        reportPushEvent(context, eventId, duration, null);
    }

    /**
     * 推送事件
     *
     * @param eid   事件ID
     * @param type  类型
     * @param label 标签
     */
    public static void reportPushEvent(Context context, final String eid, final long type, final String label) {
        try {
            final Context appContext = context.getApplicationContext();
            // The map carries the id, the type as a decimal string, and the label, which may be
            // null.
            final HashMap<String, String> additionInfo = new HashMap<String, String>();
            additionInfo.put("id", eid);
            additionInfo.put("type", String.valueOf(type));
            additionInfo.put("label", label);

            // The timestamp is taken on the caller's thread, so the event carries the time of the
            // call, not the time the queued task runs.
            final long curTimeStamp = System.currentTimeMillis();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // This method does not call init, so it starts DataSender and
                        // NetworkSender itself if they are not already running or ready.
                        if (!DataSender.isRunning()) {
                            DataSender.start(appContext);
                        }
                        if (!NetworkSender.isReady()) {
                            NetworkSender.init(appContext);
                        }

                        // Without flag 16 in SdkConfig's flags the push event is dropped without a
                        // trace.
                        if (SdkConfig.getFlags(appContext).hasFlag(16)) {
                            JSONObject pushEvent = EventBuilder.buildPushEvent(appContext,
                                    "__DC_PUSH__", null, additionInfo, 1, null, null, curTimeStamp);
                            // In wifi-only mode the event is always cached at level L5 and no
                            // direct post is tried.
                            if (ReportConfig.isWifiOnly()) {
                                DataSender.cacheData(appContext, pushEvent, false, ReportLevel.L5);
                            } else {
                                // The last argument is 1 when the type is 1 or 3, and 0 otherwise.
                                // For example, type 2 gives 0, so the posted object gets no "type"
                                // key.
                                boolean sendResult = sendJsonObject(appContext, "event", pushEvent,
                                        null, ((type == 1L) || (type == 3L) ? 1 : 0));
                                if (!sendResult) {
                                    // After a failed post the event is cached only when
                                    // ReportConfig.hasLogFlag(2) is false. Otherwise it is
                                    // discarded.
                                    boolean isLog = ReportConfig.hasLogFlag(2);
                                    if (isLog == false) {
                                        Logger.log(TAG, "发送失败，加入本地缓存");
                                        DataSender.cacheData(appContext, pushEvent, false, ReportLevel.L5);
                                    }
                                }
                            }
                        }

                    } catch (OutOfMemoryError o) {
                        Logger.logError(TAG, "", o);
                    } catch (Exception e) {
                        int logMode = SdkConfig.getLogMode(appContext);
                        if (Logger.isLogEnabled(logMode, 2)) {
                            reportLabeledEvent(appContext, Logger.stackTraceOf(e), "dcsdk");
                        }
                        Logger.logError(TAG, "", e);
                    }
                }
            };
            executor.execute(runnable);
        } catch (Exception e) {
            // This outer catch covers only the synchronous part: building the map and submitting
            // the task.
            if (isDebugMode())
                e.printStackTrace();
        }
    }

    /**
     * Wraps one event in an array and posts it in the same call. With key "event", a null flg and
     * nMISSile 1, the body is {"event":[event],"type":1}. A non-null flg nests the array one level
     * deeper, as {key:{flg:[event]}}.
     */
    private static boolean sendJsonObject(Context context, String key, JSONObject eventJsonObject, String flg, long nMISSile) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray eventArray = new JSONArray();
            eventArray.put(eventJsonObject);

            if (flg == null) {
                jsonObject.put(key, eventArray);
            } else {
                JSONObject tmp = new JSONObject();
                tmp.put(flg, eventArray);
                jsonObject.put(key, tmp);
            }

            if (nMISSile > 0) {
                jsonObject.put("type", nMISSile);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and the partly built object is still posted below.
            Logger.logError(TAG, "", e);
        }
        Logger.log(TAG, jsonObject.toString());

        try {
            // The event database is opened before posting. Every failure here, including
            // OutOfMemoryError, InternalError and StackOverflowError, is caught, so the post still
            // happens.
            EventDb.open(context);
        } catch (OutOfMemoryError oo) {
            Logger.logError(TAG, "", oo);
        } catch (InternalError ie) {
            Logger.logError(TAG, "", ie);
        } catch (StackOverflowError so) {
            Logger.logError(TAG, "", so);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The caller treats false as a failed send and may then cache the event.
        boolean isSuccess = NetworkSender.post(context, jsonObject);

        return isSuccess;
    }

    /**
     * Maps each argument to a short key and reports it as a map event named "__DC_DOWN__" with acc
     * 1. A null argument is stored as a null value in the map.
     */
    public static void reportDownloadEvent(Context context, String si, long type, String fm, String pos, String at, String rid, String label, ReportLevel level, ReportMode report) {
        HashMap<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("si", si);
        valueMap.put("type", String.valueOf(type));
        valueMap.put("fm", fm);
        valueMap.put("pos", pos);
        valueMap.put("at", at);
        valueMap.put("rid", rid);
        valueMap.put("label", label);
        reportMapEventWithLevel(context, "__DC_DOWN__", valueMap, 1, level, report);
    }


    private static void dispatchReport(Context context, String eventId, String label, HashMap<String, String> map,
                                       int acc, ReportLevel level, ReportMode mode, String bucket, AbTestTag abTag) {
        // Unlike the other report paths, this class queues no task here. Threading is left to
        // ExecutorHolder.dispatch.
        ExecutorHolder.dispatch(context, eventId, label, map, acc, level, mode, bucket, abTag);
    }


    /**
     * 结束session
     *
     * @param context
     */
    public static void endSession(Context context) {
        // Guards against endSession being called before any onResume.
        if (sessionStartTime <= 0) {
            if (isDebugMode())
                Log.w(TAG, "start is 0");
            return;
        }

        // The fields are copied on the calling thread, so an onResume that runs before the queued
        // task cannot change the session this task records.
        final String currentSessionId = sessionId;
        final long currentStart = sessionStartTime;
        final long currentEnd = System.currentTimeMillis();

        final Context ctx = context.getApplicationContext();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The end time is saved as the resume time before the session data is sent.
                    SessionTracker.saveResumeTime(ctx, currentEnd);

                    // 会话信息发送
                    sendSessionData(ctx, currentSessionId, currentStart, currentEnd);
                } catch (Exception e) {
                    int logMode = SdkConfig.getLogMode(ctx);
                    if (Logger.isLogEnabled(logMode, 2)) {
                        reportLabeledEvent(ctx, Logger.stackTraceOf(e), "dcsdk");
                    }
                }
            }
        };
        executor.execute(runnable);

    }

    /**
     * 记录session持续时间
     *
     * @param context
     * @param start
     * @param end
     */
    private static void sendSessionData(Context context, String currentSessionId, long start, long end) {
        if (!initialized) {
            init(context);
        }
        // The duration is end minus start. For example, a start of 1000 and an end of 61000 give
        // 60000 ms.
        SessionTracker.recordSession(context, currentSessionId, end - start, end);
        // 发送页面数据
        if (autoReport) {
            // The session's page record uses the session id as the page id, null title and search,
            // and tag A.
            sendPageInfo(context, currentSessionId, start, end, null, null, AbTestTag.A);
        }
    }

    /**
     * 恢复session
     *
     * @param context
     */
    public static void onResume(final Context context) {
        final Context appContext = context.getApplicationContext();
        // Passed to sendResumeEvent. It is read separately from sessionStartTime below, so the two
        // can differ by a few milliseconds.
        final long resumeTime = System.currentTimeMillis();
        try {

            // The session fields are written on the calling thread, so a later endSession sees
            // them without waiting for the queued task.
            sessionStartTime = System.currentTimeMillis();
            sessionId = Logger.getSessionId(context);
            Logger.log("Session", "onResume------->" + sessionId);
        } catch (Exception e) {
            Logger.logError(TAG, "", e);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    sendResumeEvent(appContext, resumeTime);
                } catch (OutOfMemoryError o) {
                    Logger.logError(TAG, "", o);
                } catch (Exception e) {
                    int logMode = SdkConfig.getLogMode(appContext);
                    if (Logger.isLogEnabled(logMode, 2)) {
                        reportLabeledEvent(appContext, Logger.stackTraceOf(e), "dcsdk");
                    }
                }

            }
        };
        executor.execute(runnable);
    }

    /**
     * 检测session持续时间
     *
     * @param context
     * @param startTime
     */
    private static void sendResumeEvent(Context context, long startTime) {
        init(context);
        // The launch information is sent only when SessionTracker says this resume should be sent.
        // Because the same value is passed on, sendLaunchInfo sees true whenever it is called from
        // here.
        Boolean shouldSend = SessionTracker.shouldSendSession(context, startTime);
        if (shouldSend) {
            sendLaunchInfo(context, shouldSend);
        }
    }

    public enum EventType {
        Page
    }

    /**
     * sendPageInfo stores these names in preferences and reads them back with valueOf, so renaming
     * a constant would break stored values.
     */
    public enum ReportLevel {
        L1,
        L5,
        L9
    }

    /**
     * Values that reportCustomData writes under a caller-chosen key.
     */
    public enum DataTag {
        i1,
        i2,
        i3,
        i4,
        i5,
        i6,
        i7,
        i8,
        i9,
        i10
    }

    /**
     * A is the default mode for every variant that does not take a mode.
     */
    public enum ReportMode {
        A,
        B
    }

    /* Page Start */
    public static void onPageStart(Context context, String pageId) {
        if (!initialized) {
            init(context);
        }
        // Only the start time and id are recorded. Nothing is sent until endPage.
        pageStartTime = System.currentTimeMillis();
        StatAgent.pageId = pageId;
        Logger.log("Page", "Start:" + pageId + "," + pageStartTime);
    }

    /**
     * page结束，与onPageStart(Context context, String pageId)配合使用
     *
     * @param context 上下文
     * @param pageId  此页面的id
     */
    public static void reportPageEnd(Context context, String pageId) {
        endPage(context, pageId, null, null, AbTestTag.A);
    }

    public static void reportPageEventWithTitle(Context context, String pageId, String pageTitle) {
        endPage(context, pageId, pageTitle, null, AbTestTag.A);
    }

    public static void endPage(Context context, String pageId, String pageTitle, String pageSearch, AbTestTag abTag) {

        long endTime = System.currentTimeMillis();
        String lastPageId = StatAgent.pageId;
        long lastPageStartTime = StatAgent.pageStartTime;
        Logger.log("Page", "End:" + pageId + "," + endTime + ",startId=" + lastPageId);
        // If the ending id differs from the last started id, ignoring case, the started page is
        // recorded first. Both records use the same start and end times. For example,
        // onPageStart("home") then reportPageEnd("detail") sends "home" and "detail", each
        // spanning from home's start to now. Matching ids send one record.
        if (!pageId.equalsIgnoreCase(lastPageId)) {
            sendPageInfo(context.getApplicationContext(), lastPageId, lastPageStartTime, endTime, pageTitle, pageSearch, abTag);
        }
        sendPageInfo(context.getApplicationContext(), pageId, lastPageStartTime, endTime, pageTitle, pageSearch, abTag);
    }

    /**
     * @param context
     * @param pageId    路径
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    private static void sendPageInfo(final Context context, final String pageId, final long startTime, final long endTime, final String pageTitle, final String pageSearch, final AbTestTag abTag) {
        // The whole page record is built and stored on the executor.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!initialized) {
                        init(context);
                    }
                    long diff = endTime - startTime;

                    // The record is built only when SdkConfig's flags contain 11 and shouldReport
                    // allows "activity". Otherwise both values are logged.
                    if (SdkConfig.getFlags(context).hasFlag(11) && SdkConfig.shouldReport(context, "activity")) {
                        // The level is read from the preference "DataUploadLevelPage" and defaults
                        // to "L5". A stored name that is not a ReportLevel makes valueOf throw,
                        // and the catch below reports that failure.
                        String uploadLvl = PrefsStore.getString(context,
                                "DataUploadLevel" + EventType.Page.name(), ReportLevel.L5.name());

                        JSONObject jsonPage = EventBuilder.buildPageEvent(pageId, startTime, endTime, diff,
                                pageTitle, null, 0L, pageSearch, abTag);
                        Logger.log("QHStatAgent", jsonPage.toString());
                        DataSender.saveWithLevel(context, SessionTracker.getDeviceId(context), jsonPage, ReportLevel.valueOf(uploadLvl));

                        // The upload condition is the same as in sendEvent. Without it the record
                        // stays stored at its level.
                        if (ReportConfig.isAutoTrack(context) && Logger.isNetworkAvailable(context)) {
                            Logger.log("activityInfo", jsonPage.toString());
                            Logger.sendReport(context, true);
                        }
                    } else {
                        Logger.log(TAG, "ActivityFlag:" + SdkConfig.getFlags(context).hasFlag(11) + ",shouldReport:" + SdkConfig.shouldReport(context, "activity"));
                    }
                } catch (OutOfMemoryError o) {
                    Logger.logError(TAG, "", o);
                } catch (Exception e) {
                    int logMode = SdkConfig.getLogMode(context);
                    if (Logger.isLogEnabled(logMode, 2)) {
                        reportLabeledEvent(context, Logger.stackTraceOf(e), "dcsdk");
                    }
                    Logger.logError(TAG, "", e);
                }
            }
        };
        executor.execute(runnable);
    }

    /* Page End */

    /*
    启动上报
    */
    private static void sendLaunchInfo(Context context, Boolean shouldSend) {
        //联网数据
        JSONObject clientInfo = Logger.getClientInfo(context);
        // Takes the connection data from Logger.getClientInfo and passes false as the last
        // argument to ClientDataBuilder.build.
        JSONObject properties = ClientDataBuilder.build(context, clientInfo, false);
        Logger.log("QHStatAgent", properties.toString());
        // The launch data is stored with type 3 when shouldSend is true, and 0 otherwise.
        DataSender.sendWithType(context, properties, shouldSend ? 3L : 0L, ReportLevel.L5);
        //网络上报
        boolean networkIsAvailable = Logger.isNetworkAvailable(context);
        if (networkIsAvailable) {
            Logger.sendReport(context, shouldSend);
        } else {
            Logger.log("clientData", properties.toString());
            // When offline, immediate reporting is switched on, so the next connectivity callback
            // with a StartDate but no LastSendDate uploads at once.
            setImmediateReport(true);
        }
    }

    /**
     * 设置是否开启自动上报
     *
     * @param autoReport
     */
    public static void setAutoReport(Context context, boolean autoReport) {
        // init comes first, so the flag is set after the initialization attempt.
        init(context);
        StatAgent.autoReport = autoReport;
    }

    public static void flush(Context context) {
        init(context);
        // Passes true to Logger.flushData. How the flush works is up to Logger.
        Logger.flushData(context, true);
    }

    /**
     * 上报策略
     *
     * @param context
     * @param reportPolicy
     */
    @SuppressLint("InlinedApi")
    public static void setReportPolicy(Context context, int reportPolicy) {
        init(context);
        Context ctx = context.getApplicationContext();
        Logger.log("reportType", "" + reportPolicy);
        // Only 0 and 1 are accepted. Other values are logged and then ignored. Changing from 1 to
        // 0 resets the policy, changing from 0 to 1 sends a report at once, and repeating the
        // current value only stores it again. The value is stored as a Long under
        // "local_report_policy".
        if (reportPolicy == 0 || reportPolicy == 1) {
            int current = Logger.getPolicy(ctx);
            if (reportPolicy == 0 && current == 1) {
                Logger.resetPolicy(ctx);
            } else if (reportPolicy == 1 && current == 0) {
                Logger.sendReport(ctx, false);
            }
            Bootstrap.putValue(ctx, "local_report_policy", (Object) Long.valueOf(reportPolicy));
        }
    }

    /**
     * 设置调试模式
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void reportCustomData(final Context context, final String key, final DataTag value) {
        // A null context is rejected here before anything is queued. It is the only public method
        // here that checks for a null context.
        if (context == null) {
            Logger.warn(TAG, "参数context为空值，请传入非空值");
            return;
        }
        final Context ctx = context.getApplicationContext();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The tag is saved to preferences first and then merged into the client data.
                PrefsStore.putTag(ctx, key, value);
                ClientDataBuilder.updateTag(ctx, key, value, null);
            }
        };
        executor.execute(runnable);
    }


    /**
     * 设置标签
     *
     * @param context
     * @param tag
     */
    public static void setUserTag(final Context context, final String tag) {
        final Context ctx = context.getApplicationContext();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The tag is kept under the preference "tag" and under the client-data field
                // "tag".
                PrefsStore.put(ctx, "tag", tag);
                //联网数据
                JSONObject clientInfo = Logger.getClientInfo(ctx);
                ClientDataBuilder.update(ctx, clientInfo, "tag", tag);
            }
        };
        executor.execute(runnable);
    }

    /**
     * 设置uid
     *
     * @param context
     * @param uid
     */
    public static void setUid(final Context context, final String uid) {
        final Context ctx = context.getApplicationContext();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The uid is kept under the preference "uid" but under the client-data field "u".
                PrefsStore.put(ctx, "uid", uid);
                //联网数据
                JSONObject clientInfo = Logger.getClientInfo(ctx);
                ClientDataBuilder.update(ctx, clientInfo, "u", uid);
            }
        };
        executor.execute(runnable);
    }

    /**
     * 设置渠道
     *
     * @param context
     * @param channel
     */
    public static void setChannel(Context context, String channel) {
        // Unlike setUid and setUserTag, this runs on the caller's thread. The channel stays only
        // in memory, besides the client-data field "ch".
        StatAgent.channel = channel;
        //联网数据
        JSONObject clientInfo = Logger.getClientInfo(context);
        ClientDataBuilder.update(context, clientInfo, "ch", channel);
    }

    public static String getChannel(Context context) {
        // The context argument is not used.
        return channel;
    }

    public static String getDeviceInfo(Context context) {
        return Logger.getDeviceInfo(context);
    }

    /**
     * 判断今天是否已经发送过
     *
     * @param c
     * @return
     */
    private static boolean survivalSentToday(Context c) {
        // True when SendDateStore holds a SurvivalSendDate entry.
        return SendDateStore.hasDate(c, SendDateStore.DateKey.SurvivalSendDate.name());
    }

    /**
     * 是否达到发送时间
     *
     * @param c
     * @return
     */
    private static boolean survivalDueByTime(Context c) {
        // Checks whether SurvivalSendTime is due under the interval SdkConfig.getSurvivalInterval
        // gives.
        return SendDateStore.isDue(c, SendDateStore.DateKey.SurvivalSendTime.name(), SdkConfig.getSurvivalInterval(c));
    }

    public static void registerSurvivalFeedback(Context context) {
        final Context ctx = context.getApplicationContext();
        Logger.log("survivalFeedback", "registed=" + feedbackRegistered);
        // Only the first call registers a listener. Later calls just log the flag.
        if (!feedbackRegistered) {
            ConnectivityMonitor.register(ctx, new ConnectivityMonitor.ConnectivityListener() {
                @Override
                public void onScreenOff(boolean networkIsAvailable, int networkClass) {
                }

                @Override
                public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                    Logger.log("survivalFeedback", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                    handleConnectivity(networkIsAvailable, networkClass);
                }

                @Override
                public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                    Logger.log("survivalFeedback", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                    handleConnectivity(networkIsAvailable, networkClass);
                }

                private void handleConnectivity(boolean networkIsAvailable, int networkClass) {
                    Logger.log("survivalFeedback", "当前网络名称：" + networkClass + ",networkIsAvailable:" + networkIsAvailable);
                    try {
                        // Auto-tracking starts the service on every callback. Otherwise,
                        // networkClass -101 needs only that nothing was sent today, and any other
                        // class also needs the survival interval to have passed. For example,
                        // class 1 with a due interval but a send already made today starts
                        // nothing.
                        if (ReportConfig.isAutoTrack(ctx)) {
                            Logger.log("survivalFeedback", "当前开启了调试模式");
                            startSurvivalService(ctx);
                        } else if (networkClass == -101) {
                            if (!survivalSentToday(ctx)) {
                                startSurvivalService(ctx);
                            }
                        } else {
                            if (survivalDueByTime(ctx) && !survivalSentToday(ctx)) {
                                startSurvivalService(ctx);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions here are only logged, so the listener stays registered.
                        Logger.logError(TAG, "", e);
                    }
                }
            });
            feedbackRegistered = true;
        }
    }
}
