/*
 * Checks whether the current time lies strictly inside a FreeInfo window, comparing in epoch
 * seconds.
 */
package com.zaldeto.reader.common.helper;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;

public class BookTimeLimitedUtils {
    private static final String TAG = "BookTimeLimitedUtils";

    public static boolean isWithinFreeTime(FreeInfo freeInfo) {
        DebugLog.info(TAG, "freeInfo: " + freeInfo + ", current: " + System.currentTimeMillis()/1000);
        boolean withinFreeTime = false;
        if (freeInfo != null) {
            long currentTime = System.currentTimeMillis() / 1000L;
            // Both ends are exclusive, and a null FreeInfo yields false.
            if (freeInfo.startTime < currentTime && freeInfo.endTime > currentTime) {
                withinFreeTime = true;
            }
        }
        return withinFreeTime;
    }
}
