/*
 * Keeps the difference between server and local clocks so server time can be estimated from the
 * local clock.
 */
package com.zaldeto.reader.common.helper;

import com.zaldeto.baselib.utils.DebugLog;

public class ServerTime {
    private static final String TAG = "ServerTimeUtils";

    // [serverTime - localCurrentTime] = 毫秒数
    private static long offsetMillis = 0;

    public static void setServerTime(long serverTime){
        // E.g. a server 3000 ms ahead stores 3000; before any call the offset is 0 and local time
        // is returned.
        offsetMillis = serverTime - System.currentTimeMillis();
        DebugLog.info(TAG, "setCurrentTimeMillis interval: " + offsetMillis);
    }

    public static long getServerTimeMillis(){
        return System.currentTimeMillis() + offsetMillis;
    }
}
