/*
 * Relays each minute-tick broadcast to the single listener given at construction, and hands no
 * other broadcast action to it.
 */
package com.zaldeto.reader.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description: 系统时间（每分钟）监听接收器，阅读页据此刷新页脚的时间。
 */
public class TimeTickReceiver extends BroadcastReceiver {

    /**
     * There is no null check before the call below, so a null listener fails on the first tick.
     */
    private final TimeTickListener listener;

    public TimeTickReceiver(TimeTickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            listener.onRefreshComplete();
        }
    }

    public interface TimeTickListener {
        void onRefreshComplete();
    }
}
