/*
 * Listens for the night-timer broadcast: createIntentFilter builds a filter for the single action
 * ACTION_NIGHT_TIMER, and onReceive calls the listener given at construction only when an intent
 * carries that action. The listener cannot be changed after construction.
 */
package com.zaldeto.reader.me.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NightTimerReceiver extends BroadcastReceiver {
    public static final String ACTION_NIGHT_TIMER = "ACTION_BY_NIGHTTIMER";

    private final OnNightTimerListener listener;

    public NightTimerReceiver(OnNightTimerListener listener) {
        this.listener = listener;
    }
    public static IntentFilter createIntentFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NIGHT_TIMER);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant means an intent with a null action is ignored rather than
        // throwing.
        if (ACTION_NIGHT_TIMER.equals(action)) {
            listener.onNightTimer();
        }
    }

    public interface OnNightTimerListener{
        void onNightTimer();
    }
}
