/*
 * Turns each battery-changed broadcast into a percentage and passes it to the listener given at
 * construction; other actions are ignored.
 */
package com.zaldeto.reader.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description: 系统电量监听接收器。
 *              该监听器需要在FragmentActivty和ViewManager中配合使用。
 */
public class BatteryReceiver extends BroadcastReceiver {

    public BatteryReceiver(BatteryListener listener) {
        super();
        this.listener = listener;
    }

    private final BatteryListener listener;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int batteryLevel = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            // Integer division runs before the cast, so the fraction is dropped: level 1 of scale
            // 3 gives 100/3 = 33, reported as 33.0. Missing extras default to level 0 and scale
            // 100.
            float percent = (float)(batteryLevel * 100 / scale);
            listener.onBatteryChanged(percent);
        }
    }

    public interface BatteryListener {
        public void onBatteryChanged(float percent);
    }



}
