/*
 * Limits reports of reading settings to one per ten-minute window. The last report time is kept in
 * seconds in SharedPreferences, so it survives restarts. recordReportTime starts a window, and
 * shouldReport returns true once at least 600 seconds have passed. It then clears the stored time
 * and returns false until recordReportTime is called again. reportSetting sends the value as a
 * ReadSetting event.
 */
package com.zaldeto.reader.bookshelf.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.reader.common.helper.StatReporter;

public class ReadSettingReportManager {
    private static final String TAG = "ReadSettingReportManager";

    private static final String PREFS_NAME = "rsr";
    private static final String PREF_KEY_LAST_REPORT = "rlc";

    /**上报间隔，目前是10分钟上报一次，单位为s*/
    private static final long REPORT_INTERVAL_SECONDS = 10 * 60;

    private long lastReportTime;

    private static ReadSettingReportManager instance;

    private SharedPreferences prefs;


    private ReadSettingReportManager() {
        prefs = BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.lastReportTime = prefs.getLong(PREF_KEY_LAST_REPORT, 0);
    }

    public static ReadSettingReportManager getInstance() {
        if (instance == null) {
            instance = new ReadSettingReportManager();
        }

        return instance;
    }

    /**记录上报时间*/
    public void recordReportTime() {
        this.lastReportTime = (System.currentTimeMillis() / 1000L);

        saveLastReportTime();
    }

    /**判断是否需要上报阅读设置*/
    public boolean shouldReport() {
        if ( lastReportTime == 0 ) return false; //如果一次记录都没有保存的话，那么不上报

        long currentTime = (System.currentTimeMillis() / 1000L);

        // Example: a time recorded at 1000 s and checked at 1500 s gives 500, so false. Checked at
        // 1700 s it gives 700, so true, and the stored time is cleared to 0.
        if ((currentTime - lastReportTime) >= REPORT_INTERVAL_SECONDS) { //距上次上报时间超过REPORT_INTERVAL_SECONDS，应该上报
            lastReportTime = 0;
            saveLastReportTime();

            return true;
        }

        return false;
    }

    /**上报阅读设置*/
    public void reportSetting(String value) {
        StatReporter.reportEventPairFlagged(BaseApplication.getInstance(), "ReadSetting", "value", value, true);
    }

    /**保存最后上报时间*/
    private void saveLastReportTime() {
        prefs.edit().putLong(PREF_KEY_LAST_REPORT, lastReportTime).apply();
    }
}
