/*
 * Keeps two daily timers that prompt the user to switch night mode on and off at the times stored
 * in the read config. scheduleTimers computes the delay to the next open time and the next close
 * time and posts one runnable for each on a Handler. Each runnable shows its toast only if the
 * current mode still needs changing, then calls scheduleTimers again. The timers therefore repeat
 * every day until the setting is turned off, when both pending runnables are removed.
 */
package com.zaldeto.reader.me.manager;

import android.os.Handler;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.NightTimerToast;

import java.util.Calendar;

public class NightTimerManager {
    private static final String TAG = "NightTimerManager";
    private static NightTimerManager instance;
    private Runnable closeRunnable = new Runnable() {
        @Override//当现在在夜间模式并执行到该方法时，则关闭夜间模式并重新计算时间
        public void run() {
            if (closeToast != null) {
                ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
                if (readConfig.isNight()) {
                    closeToast.onShow();
                }
            }
            scheduleTimers();//重新计算定时器时间
        }
    };
    private Runnable openRunnable = new Runnable() {
        @Override//当现在处于日间模式并执行到该方法时，则开启夜间模式并重新计算时间
        public void run() {
            if (closeToast != null) {
                ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
                if (!readConfig.isNight()) {
                    openToast.onShow();
                }
            }
            scheduleTimers();//重新计算定时器时间
        }
    };
    /**
     * Created with no arguments, so it binds to the Looper of the thread that first calls
     * getInstance; that thread must have one, and the runnables run there.
     */
    private Handler handler = new Handler();
    private NightTimerToast openToast = NightTimerToast.create(
            BaseApplication.getInstance(), true);
    private NightTimerToast closeToast = NightTimerToast.create(
            BaseApplication.getInstance(), false);

    public static NightTimerManager getInstance() {
        if (instance == null) {
            instance = new NightTimerManager();
        }
        return instance;
    }

    /**
     * 开启或者关闭定时器
     */
    public void scheduleTimers() {
        // Delays are measured from now to today's configured hour and minute, and a time already
        // passed is moved a day ahead. For example, at 22:30 with open 22:00 and close 06:00, open
        // gives about -30 minutes plus 86,400,000 ms, roughly 23.5 hours, and close gives about
        // 7.5 hours.
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
        boolean state = readConfig.isOpenNightTiemr();
        if (state) {
            Calendar calendar = Calendar.getInstance();
            int openHour = readConfig.getIsNightTiemrOpenHour();
            int openMin = readConfig.getIsNightTiemrOpenMin();
            int closeHour = readConfig.getIsNightTiemrCloseHour();
            int closeMin = readConfig.getIsNightTiemrCloseMin();

            //计算开启定时器的日历，并计算与现在的毫秒差
            calendar.set(Calendar.HOUR_OF_DAY, openHour);
            calendar.set(Calendar.MINUTE, openMin);
            calendar.set(Calendar.SECOND, 0);
            long openTime = calendar.getTimeInMillis() - System.currentTimeMillis();
            if (openTime <= 0) {
                openTime += 24 * 60 * 60 * 1000;
            }
            //计算关闭定时器的日历，并计算与现在的毫秒差
            calendar.set(Calendar.HOUR_OF_DAY, closeHour);
            calendar.set(Calendar.MINUTE, closeMin);
            calendar.set(Calendar.SECOND, 0);
            long closeTime = calendar.getTimeInMillis() - System.currentTimeMillis();
            if (closeTime <= 0) {
                closeTime += 24 * 60 * 60 * 1000;
            }
            // Removing each runnable before posting keeps at most one pending copy of it, so
            // calling this repeatedly reschedules rather than stacking timers.
            if (openTime > 0) {
                handler.removeCallbacks(openRunnable);//移除旧的计时器
                handler.postDelayed(openRunnable, openTime);//生成新的计时器
                DebugLog.info(TAG, "mOpenRunnable after " + openTime + "毫秒");
            }
            if (closeTime > 0) {
                handler.removeCallbacks(closeRunnable);//移除旧的计时器
                handler.postDelayed(closeRunnable, closeTime);//生成新的计时器
                DebugLog.info(TAG, "mCloseRunnable after " + closeTime + "毫秒");
            }
        } else {
            //移除没执行的runnable
            handler.removeCallbacks(openRunnable);
            handler.removeCallbacks(closeRunnable);
            DebugLog.info(TAG, "removeCallbacks");
        }
    }
}
