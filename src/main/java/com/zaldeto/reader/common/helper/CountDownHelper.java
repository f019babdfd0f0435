/*
 * Drives a countdown label for a time-limited window given in milliseconds, or in seconds through
 * the FreeInfo and TimeLimitedRecord constructors. The constructor decides the mode. With at most
 * one day left it builds a one-second CountDownTimer that reports H:MM:SS text; with more it sends
 * one message with the whole number of days; outside the window it does nothing. Callers must call
 * start to begin ticking and cancel to stop.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.os.CountDownTimer;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;

import java.text.DecimalFormat;

public class CountDownHelper {

    public CountDownHelper(Context context, long startTime, long endTime, CountDownListener countDownListener) {
        long systemTimeMillis = System.currentTimeMillis();
        if (systemTimeMillis >=  startTime
                && systemTimeMillis < endTime){
            //这个时候执行倒计时
            long remainTimeMillis = endTime - systemTimeMillis;
            // The timer is created but not started here; ticks begin only after start().
            if (remainTimeMillis <= 24 * 60 * 60 * 1000L){
                //结束时间和当前时间相差不足一天
                //创建倒计时
                timer = new CountDownTimer(remainTimeMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Example: 3725000 ms left gives 3725 s, so hour 1, minute 2 and second 5,
                        // shown as 1:02:05; the hour is not zero-padded.
                        long seconds = millisUntilFinished / 1000;
                        long hour = seconds / 60 / 60 % 24;
                        long minute = seconds / 60 % 60;
                        long second = seconds % 60;
                        DecimalFormat format = new DecimalFormat("00");
                        String result = hour + ":" + format.format(minute) + ":" + format.format(second);
                        if (countDownListener != null) {
                            countDownListener.onTick(millisUntilFinished , result);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (countDownListener != null) {
                            countDownListener.onFinish();
                        }
                    }
                };
            }else {
                //结束时间和当前时间相差一天以上
                int days = (int) (remainTimeMillis / (1000L * 60 * 60 * 24));
                String limitedMessage = BaseApplication.getInstance().getString(R.string.tv_book_detail_activity_time_limited_exceed_a_day, days);
                if (countDownListener != null){
                    countDownListener.onTick(remainTimeMillis, limitedMessage);
                }
            }
        }
    }

    public CountDownHelper(Context context, FreeInfo freeInfo, CountDownListener countDownListener) {
        // A null FreeInfo becomes the window 0 to 0, which the current time never falls inside, so
        // no callback fires.
        this(context, (freeInfo==null)? 0L:(freeInfo.startTime * 1000L)
                , (freeInfo==null)? 0L:(freeInfo.endTime * 1000L), countDownListener);
    }

    public CountDownHelper(Context context, TimeLimitedRecord record, CountDownListener countDownListener){
        this(context, (record==null)? 0L:(record.getStartTime() * 1000L)
                , (record==null)? 0L:(record.getEndTime() * 1000L), countDownListener);
    }

    public void start(){
        if (timer != null){
            timer.start();
        }
    }

    public void cancel(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private CountDownTimer timer = null;
    public interface CountDownListener{
        void onTick(long millisUntilFinished, String time);
        void onFinish();
    }
}
