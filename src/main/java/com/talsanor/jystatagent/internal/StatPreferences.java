/*
 * Stores two integers for the stat agent, a last report day and a last report index, in a private
 * SharedPreferences file. init must run first, and StatAgent.init calls it; until then every
 * getter and setter throws IllegalStateException. Unsaved values read as -1 for the day and 0 for
 * the index. Setters use apply, so the value is visible at once and written to disk in the
 * background.
 */
package com.talsanor.jystatagent.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * share preference存取工具
 *
 */
public class StatPreferences {

    //存取文件名称
    private static final String PREFS_NAME = "JY_STAT_CONFIG";

    private static final String KEY_LAST_REPORT_DAY = "key_lrd";

    private static final String KEY_LAST_REPORT_INDEX = "key_lri";

    private static SharedPreferences sPrefs = null;

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getLastReportDay() {
        if (sPrefs == null) throw new IllegalStateException("init JYStatSharedPreferences first!");
        return sPrefs.getInt(KEY_LAST_REPORT_DAY, -1);
    }

    public static void setLastReportDay(int value) {
        if (sPrefs == null) throw new IllegalStateException("init JYStatSharedPreferences first!");
        sPrefs.edit().putInt(KEY_LAST_REPORT_DAY, value).apply();
    }

    public static int getLastReportIndex() {
        if (sPrefs == null) throw new IllegalStateException("init JYStatSharedPreferences first!");
        return sPrefs.getInt(KEY_LAST_REPORT_INDEX, 0);
    }

    public static void setLastReportIndex(int value) {
        if (sPrefs == null) throw new IllegalStateException("init JYStatSharedPreferences first!");
        sPrefs.edit().putInt(KEY_LAST_REPORT_INDEX, value).apply();
    }

}
