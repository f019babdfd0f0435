/*
 * Collects usage statistics. Activity and page visits are timed with static start timestamps, and
 * finished visits and events become tasks posted to one background HandlerThread, so they run in
 * posting order off the caller's thread. A buffer of the last four activity or page names lets
 * tracked events carry the recent navigation path, newest first. init must run before pages are
 * recorded, because it creates that buffer and initializes StatPreferences.
 */
package com.talsanor.jystatagent;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.talsanor.jystatagent.task.EventTask;
import com.talsanor.jystatagent.task.PageDurationTask;
import com.talsanor.jystatagent.internal.AppUtils;
import com.talsanor.jystatagent.internal.StatLogger;
import com.talsanor.jystatagent.internal.StatPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class StatAgent {

    private static final String TAG = "JYStatAgent";
    /**
     * Eager instance: loading the class runs the constructor, which starts the report thread and
     * sets mHandler, so posting works even before init.
     */
    private static StatAgent sInstance = new StatAgent();

    private static Handler mHandler;

    private static boolean initialized = false;

    private static long pageStartTime;
    private static String currentPage;
    private static long resumeTime;
    private static String currentActivity;

    private static Vector<String> recentPages;
    private final static int MAX_RECENT_PAGES = 4;

    private static Context appContext;

    private StatAgent() {
        HandlerThread mReportThread = new HandlerThread(TAG);
        mReportThread.start();
        mHandler = new Handler(mReportThread.getLooper());
    }

    public static synchronized void init(Context context) {
        if (!initialized) {
            appContext = context.getApplicationContext();
            // The capacity is only a starting size; the four-entry limit is enforced by
            // addRecentPage.
            recentPages = new Vector<>(MAX_RECENT_PAGES);
            StatPreferences.init(context);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void onResume(Context context) {
        // Any Exception here is caught and discarded, including one from getContextName or from a
        // page buffer that init has not created yet, so it never reaches the lifecycle caller.
        try {
            resumeTime = System.currentTimeMillis();
            currentActivity = AppUtils.getContextName(context);
            addRecentPage(currentActivity);
            StatLogger.debug(TAG, "onResume------->" + currentActivity);
        } catch (Exception e) {
        }
    }

    public static void onPause(Context context) {
        reportPause(context, null);
    }

    public static void reportPause(Context context, String type) {
        // resumeTime stays 0 until the first onResume and is not reset afterwards, so a second
        // pause without a resume measures again from the same start.
        if (resumeTime <= 0) {
            StatLogger.debug(TAG, "start is 0");
            return;
        }
        long endTime = System.currentTimeMillis();
        StatLogger.debug(TAG, "onPause------->" + currentActivity + " time:" + (endTime - resumeTime));
        // Both timestamps are passed rather than their difference; onPause passes a null type.
        PageDurationTask task = new PageDurationTask(currentActivity, resumeTime, endTime, type);
        mHandler.post(task);
    }

    public static void onEvent(String eventId, HashMap<String, String> params, boolean immediate) {
        onEventTracked(eventId, params, immediate, false, 0);
    }

    public static void onEventTracked(String eventId, HashMap<String, String> params, boolean immediate, boolean needTrack,
            long duration) {
        // With needTrack the task also receives a newest-first copy of the recent pages; otherwise
        // it gets only the event data. The duration is passed on unchanged in both cases.
        if (needTrack) {
            List<String> recentPages = getRecentPages();
            EventTask task = new EventTask(eventId, params, immediate, recentPages, duration);
            mHandler.post(task);
            StatLogger.debug(TAG, "onEvent------->" + eventId + "-" + params + ",immediate:" + immediate + ",needTrack:" + needTrack);
        } else {
            EventTask task = new EventTask(eventId, params, immediate, duration);
            mHandler.post(task);
            StatLogger.debug(TAG, "onEvent------->" + eventId + "-" + params + ",immediate:" + immediate + ",needTrack:" + needTrack);
        }
    }

    public static void onPageStart(String pageName) {
        pageStartTime = System.currentTimeMillis();
        currentPage = pageName;
        addRecentPage(currentPage);
        StatLogger.debug(TAG, "onPageStart------->" + currentPage);
    }

    public static void onPageEnd(String pageName) {
        // The reported page is currentPage from the last onPageStart, not the pageName argument,
        // and the type is an empty string rather than null.
        if (pageStartTime <= 0) {
            StatLogger.debug(TAG, "start is 0");
            return;
        }
        long endTime = System.currentTimeMillis();
        StatLogger.debug(TAG, "onPageEnd------->" + currentPage + " time:" + (endTime - pageStartTime));
        PageDurationTask task = new PageDurationTask(currentPage, pageStartTime, endTime, "");
        mHandler.post(task);
    }

    /**
     * 添加视图
     */
    private static void addRecentPage(String pageName) {
        // Drops the oldest entries until there is room, keeping at most four: with A, B, C, D
        // stored, adding E leaves B, C, D, E.
        while (recentPages.size() >= MAX_RECENT_PAGES) {
            recentPages.remove(0);
        }
        recentPages.add(pageName);
    }

    /**
     * 获取最新视图
     */
    private static List<String> getRecentPages() {
        // Builds a new list in reverse order, so those entries come back as E, D, C, B. Later
        // changes to the buffer do not reach a task that already holds this list.
        List<String> recentPagesList = new ArrayList<String>();
        if (recentPages.size() > 0) {
            for (int i = recentPages.size() - 1; i >= 0; i--) {
                recentPagesList.add(recentPages.get(i));
            }
        }
        return recentPagesList;
    }
}
