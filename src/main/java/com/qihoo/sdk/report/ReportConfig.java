/*
 * Holds the reporting SDK's process-wide settings, mostly as static fields that plain setters and
 * getters read and write, with no persistence. Methods that persist or apply settings first call
 * SdkConfig.init with the context and then hand off to SdkConfig, PrefsStore, Logger or
 * ClientDataBuilder. Several methods take a Context they never use. A few setters validate input.
 * configureServerUrls and setUploadIntervalStrict reject bad values. setMaxDataAge clamps its
 * value into a fixed range.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.report.core.PrefsStore;
import com.qihoo.sdk.report.core.SdkConfig;
import com.qihoo.sdk.report.core.ClientDataBuilder;
import com.qihoo.sdk.report.core.Logger;

/**
 * 统计配置中心<br>
 * 管理统计控制的各种配置数据
 */
public class ReportConfig {

    /**
     * Stored as a long that is 1 when enabled and 0 otherwise; isStatEnabled tests for exactly 1.
     * It starts at 0, so statistics are off until setStatEnabled turns them on.
     */
    private static long statEnabled = 0;
    private static boolean reportEnabled = true;
    /**
     * Read as a bit set by hasLogFlag, not only as an ordered level. The default of 4 matches
     * Log.INFO.
     */
    private static int logLevel = 4;
    private static boolean debugEnabled = false;
    private static boolean autoTrack = false;
    private static boolean traceEnabled = false;
    /**
     * Starts as null and is changed only by setChannel, so getChannel returns null until then.
     */
    private static String channel = null;
    private static String token = "";
    /**
     * Latitude and longitude stay null until setLocation is called.
     */
    private static String latitude;
    private static String longitude;
    private static boolean reportOnExit = false;
    private static boolean reportOnLaunch = false;
    /**
     * With no initializer this defaults to false.
     */
    private static boolean sendOnStart;
    private static boolean wifiOnly = false;
    private static String productVersion = "";
    /**
     * Kept within 0..180 by setMaxDataAge.
     */
    private static int maxDataAge = 0;

    /**
     * 初始化配置
     *
     * @param context
     */
    public static void init(Context context) {
        // A null context is logged and ignored, so SdkConfig is left uninitialized by this call.
        if (context == null) {
            Logger.error("QHConfig", "QHConfig的init方法参数Context对象为空");
            return;
        }
        SdkConfig.init(context);
    }

    /**
     * 设置统计开关
     *
     * @param context
     * @param isEnabled <code>true</code>开启统计.<br>
     *                  <code>false</code>关闭统计.
     */
    public static void setStatEnabled(Context context, boolean isEnabled) {
        // The context argument is unused; only the static flag changes.
        statEnabled = isEnabled ? 1 : 0;
    }

    /**
     * 判断统计开关是否开启
     *
     * @param context
     * @return boolean <code>true</code>开启<code>false</code>关闭
     */
    public static boolean isStatEnabled(Context context) {
        return (statEnabled == 1);
    }

    /**
     * 设置渠道信息。
     *
     * @param context
     * @param channel 渠道
     */
    public static void initChannel(Context context, String channel) {
        // The channel goes to Logger and the stored preferences are refreshed. The channel field
        // returned by getChannel is set only by setChannel.
        SdkConfig.init(context);
        Logger.setChannel(channel);
        PrefsStore.refresh();
    }

    /**
     * 设置统计上报开关
     *
     * @param isEnabled <code>true</code>启用
     *                  <code>false</code> 禁用
     *                  <p>默认为开启状态
     */
    public static void setReportEnabled(boolean isEnabled) {
        reportEnabled = isEnabled;
    }

    /**
     * 判断统计上报开关是否启用
     *
     * @return
     */
    public static boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * 设置日志输出级别(默认为Log.INFO)
     *
     * @param level
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * 获取日志输出级别
     *
     * @return
     */
    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * 检测指定的日志标志位是否有效
     *
     * @param flag
     * @return
     */
    public static boolean hasLogFlag(int flag) {
        // True only when every bit of flag is set in logLevel. With the default 4, flag 4 gives
        // true, but flag 6 gives 4 & 6 = 4, which is not 6, so false. A flag of 0 always gives
        // true.
        return (logLevel & flag) == flag;
    }

    /**
     * 设置数据定时上传时间间隔(单位:毫秒)。
     *
     * @param context
     * @param appExitTimeoutMillis 应用退出检测超时, 单位:毫秒
     * @param uploadIntervalIn3GMillis 数据上传间隔, 单位:毫秒
     * @param uploadIntervalIn2GMillis
     * @param uploadIntervalInWifiMillis
     */
    public static void configureUploadIntervals(Context context, long appExitTimeoutMillis,
                                                long uploadIntervalIn3GMillis,
                                                long uploadIntervalIn2GMillis,
                                                long uploadIntervalInWifiMillis) {
        // Delegates using report level L5 as the default level.
        configureUploadIntervalsWithLevel(context, appExitTimeoutMillis, uploadIntervalIn3GMillis,
                uploadIntervalIn2GMillis, uploadIntervalInWifiMillis, QHStatAgent.ReportLevel.L5);
    }

    /**
     * 设置数据定时上传时间间隔(单位:毫秒)。
     *
     * @param context
     * @param appExitTimeoutMillis 应用退出检测超时, 单位:毫秒
     * @param uploadIntervalIn3GMillis 数据上传间隔, 单位:毫秒
     * @param uploadIntervalIn2GMillis
     * @param uploadIntervalInWifiMillis
     * @param level
     */
    public static void configureUploadIntervalsWithLevel(Context context, long appExitTimeoutMillis,
                                                         long uploadIntervalIn3GMillis,
                                                         long uploadIntervalIn2GMillis,
                                                         long uploadIntervalInWifiMillis,
                                                         QHStatAgent.ReportLevel level) {
        // SdkConfig is initialized before the four interval setters run. The setters then apply
        // the exit timeout, 3G, 2G and Wi-Fi intervals in that order, all at the same level.
        SdkConfig.init(context);
        SdkConfig.setAppExitTimeout(context, appExitTimeoutMillis, level);
        SdkConfig.setUploadInterval3G(context, uploadIntervalIn3GMillis, level);
        SdkConfig.setUploadInterval2G(context, uploadIntervalIn2GMillis, level);
        SdkConfig.setUploadIntervalWifi(context, uploadIntervalInWifiMillis, level);
    }

    /**
     * 设置数据上传间隔
     * @param context
     * @param interval
     */
    public static void setUploadInterval(Context context, long interval) {
        SdkConfig.init(context);
        SdkConfig.setUploadInterval(context, interval);
    }

    /**
     * 设置数据上传间隔
     *
     * @param context
     * @param interval  if interval <=0, it will throw Exception.
     * @throws Exception
     */
    public static void setUploadIntervalStrict(Context context, long interval) throws Exception {
        SdkConfig.init(context);
        // The check follows init, so SdkConfig is initialized even when the interval is rejected.
        // An interval of 0 or below throws without changing any setting, and a valid one goes to
        // setMinUploadInterval.
        if (interval > 0) {
            SdkConfig.setMinUploadInterval(context, interval);
        } else {
            throw new Exception("间隔必须大于0");
        }
    }

    /**
     * 设置调试开关 (默认为false).
     *
     * @param context
     * @param isEnabled
     */
    public static void setDebugEnabled(Context context, boolean isEnabled) {
        // Only the static flag changes; the context is unused.
        debugEnabled = isEnabled;
    }

    /**
     * 判断调试开关是否开启。
     *
     * @return <code>true</code>已开启
     *         <code>false</code>没有开启
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * 判断自动跟踪开关是否开启。
     * @param context
     * @return
     */
    public static boolean isAutoTrack(Context context) {
        // Returns the in-memory flag, false by default; the context is not read.
        return autoTrack;
    }

    /**
     * 设置自动跟踪开关。
     *
     * @param context
     * @param autoTrack
     */
    public static void setAutoTrack(Context context, boolean autoTrack) {
        ReportConfig.autoTrack = autoTrack;
    }

    /**
     * 设置地理位置信息
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    public static void setLocation(double latitude, double longitude) {
        // Both coordinates are stored as text via String.valueOf, so 39.5 is kept as "39.5".
        ReportConfig.latitude = String.valueOf(latitude);
        ReportConfig.longitude = String.valueOf(longitude);
    }

    /**
     * 获取地理位置(纬度)
     *
     * @return
     */
    public static String getLatitude() {
        return latitude;
    }

    /**
     * 获取地理位置(经度)
     *
     * @return
     */
    public static String getLongitude() {
        return longitude;
    }

    /**
     * 设置自定义事件的上传级别
     *
     * @param context
     * @param eventType
     * @param reportLevel
     */
    public static void setDataUploadLevel(Context context, QHStatAgent.EventType eventType,
                                          QHStatAgent.ReportLevel reportLevel) {
        SdkConfig.init(context);
        // The key is "DataUploadLevel" plus the event type's enum name, so each event type keeps
        // its own entry. The enum name of the level is the stored value, and a null eventType or
        // reportLevel throws here.
        String key = "DataUploadLevel" + eventType.name();
        PrefsStore.putString(context, key, reportLevel.name());
    }

    /**
     * 是否启用轨迹跟踪
     *
     * @param context
     * @return
     */
    public static boolean isTraceEnabled(Context context) {
        // In-memory flag, false by default; the context is not read.
        return traceEnabled;
    }

    /**
     * 轨迹跟踪
     *
     * @param context
     * @param traceEnabled
     */
    public static void setTraceEnabled(Context context, boolean traceEnabled) {
        ReportConfig.traceEnabled = traceEnabled;
    }

    /**
     * the channel.
     *
     * @param channel
     */
    public static void setChannel(String channel) {
        ReportConfig.channel = channel;
    }

    /**
     * get channel.
     * @return
     */
    public static String getChannel() {
        return channel;
    }


    /**
     * Sets whether to send an event immediately when a new page starts.
     * This value defaults to false.
     * @param sendOnStart
     */
    public static void setSendOnStart(boolean sendOnStart) {
        ReportConfig.sendOnStart = sendOnStart;
    }

    /**
     * <ul>
     * <li>Sets whether to send an event immediately when a new page starts.</li>
     * </ul>
     * @return
     */
    public static boolean isSendOnStart() {
        return sendOnStart;
    }

    /**
     * @deprecated
     * @param token
     */
    @Deprecated
    public static void setToken(String token) {
        // Starts as the empty string, not null.
        ReportConfig.token = token;
    }
    /**
     * @deprecated
     * @return
     */
    @Deprecated
    public static String getToken() {
        return token;
    }

    /**
     * get事件是否在应用退出时上传。
     */
    public static boolean isReportOnExit() {
        // Both exit and launch reporting flags default to false and are only held here.
        return reportOnExit;
    }

    /**
     * 是否在应用退出的时候上传。
     *
     * @param reportOnExit
     */
    public static void setReportOnExit(boolean reportOnExit) {
        ReportConfig.reportOnExit = reportOnExit;
    }

    public static boolean isReportOnLaunch() {
        return reportOnLaunch;
    }

    public static void setReportOnLaunch(boolean reportOnLaunch) {
        ReportConfig.reportOnLaunch = reportOnLaunch;
    }

    /**
     * 可修改上传服务器地址
     *
     * @param host  服务器地址
     */
    public static void setHost(String host) {
        // Passed straight to SdkConfig with no format check, unlike configureServerUrls.
        SdkConfig.setHost(host);
    }

    /**
     * 配置Server地址
     *
     * @param config
     */
    public static boolean configureServerUrls(ServerConfig config) {
        if (TextUtils.isEmpty(config.reportUrl)
                || !(config.reportUrl.startsWith("http://") || config.reportUrl.startsWith("https://"))
                || TextUtils.isEmpty(config.akUrl)
                || !(config.akUrl.startsWith("http://") || config.akUrl.startsWith("https://"))) {
            Log.w("QHStatAgent_Config", "服务器地址格式不正确");
            return false;
        }
        // Fixed paths are appended to each base, so a base B gives B + "/pstat/plog.php", B +
        // "/update/update.php", and the key base plus "/ak/".
        SdkConfig.plogUrl = config.reportUrl + "/pstat/plog.php";
        SdkConfig.updateUrl = config.reportUrl + "/update/update.php";
        SdkConfig.akUrl = config.akUrl + "/ak/";
        return true;
    }

    /**
     * 为App或者模块设置AB测试的参数
     *
     * @param context
     * @param caseId
     * @param tag
     */
    public static void setAbTest(Context context, String caseId, AbTestTag tag) {
        try {
            SdkConfig.init(context);
            // An empty or null caseId clears both stored A/B values. Otherwise the case ID and the
            // tag's enum name are saved.
            if (TextUtils.isEmpty(caseId)) {
                PrefsStore.remove(context, "AbTestCase");
                PrefsStore.remove(context, "AbTestTag");
                Logger.debug("QHConfig", "clearAbTest");

            } else {
                PrefsStore.putString(context, "AbTestCase", caseId);
                // A null tag throws here; the exception is caught below and only logged at debug
                // level, so the case ID stays saved without a tag.
                PrefsStore.putString(context, "AbTestTag", tag.name());
                Logger.debug("QHConfig", "setAbTest:Case=" + caseId + ",Tag=" + tag);

            }
            // These puts run on both branches, so clearing also passes the empty caseId and the
            // given tag to ClientDataBuilder.
            ClientDataBuilder.put(Logger.getDataKey(context), "abt", caseId);
            ClientDataBuilder.put(Logger.getDataKey(context), "ab", tag);
        } catch (Exception e) {
            // Every exception from this method is swallowed and logged, so callers get no failure
            // signal.
            Logger.debug("QHConfig", "", e);
        }
    }
    
    public static boolean isWifiOnly() {
        // Defaults to false and is only held here.
        return wifiOnly;
    }

    public static void setWifiOnly(boolean wifiOnly) {
        ReportConfig.wifiOnly = wifiOnly;
    }

    public static String getProductVersion() {
        // Defaults to the empty string.
        return productVersion;
    }

    public static void setProductVersion(String productVersion) {
        ReportConfig.productVersion = productVersion;
    }

    public static void setMaxDataAge(int maxDataAge) {
        // Clamps the value into 0..180, so 200 is stored as 180 and -5 as 0.
        if (maxDataAge > 180) {
            maxDataAge = 180;
        }
        if (maxDataAge < 0) {
            maxDataAge = 0;
        }
        ReportConfig.maxDataAge = maxDataAge;
    }

    public static int getMaxDataAge() {
        return maxDataAge;
    }
}
