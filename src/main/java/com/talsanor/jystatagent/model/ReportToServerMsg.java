/*
 * Builds a report's envelope from app and device details and numbers it with a per-day counter
 * stored in StatPreferences.
 */
package com.talsanor.jystatagent.model;

import android.content.Context;

import com.talsanor.jystatagent.internal.AppUtils;
import com.talsanor.jystatagent.internal.StatPreferences;

import java.util.Calendar;
import java.util.List;

/**
 * One report: up to five events with the app and device they come from. seq counts the reports
 * of the day, from 1.
 */
public class ReportToServerMsg {
    public String channel;
    public String versionName;
    public String versionCode;
    public String model;
    public String deviceId;
    public int seq;
    public List<Event> dataJson;

    public ReportToServerMsg() {
    }

    /**
     * Each call of this constructor advances the stored counter, whether or not the report is
     * later sent.
     */
    public ReportToServerMsg(Context context) {
        channel = AppUtils.getChannel(context);
        versionName = AppUtils.getVersionName(context);
        versionCode = AppUtils.getVersionCode(context);
        model = AppUtils.getModel();
        deviceId = AppUtils.getDeviceId(context);
        seq = nextSeq();
    }

    /**
     * Synchronized so two reports built at once cannot take the same index. The day is
     * DAY_OF_YEAR, so with last day 40 and index 3, a report on day 40 gets 4 and one on day 41
     * gets 1.
     */
    private static synchronized int nextSeq() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int index = today == StatPreferences.getLastReportDay() ? StatPreferences.getLastReportIndex() + 1 : 1;
        StatPreferences.setLastReportDay(today);
        StatPreferences.setLastReportIndex(index);
        return index;
    }
}
