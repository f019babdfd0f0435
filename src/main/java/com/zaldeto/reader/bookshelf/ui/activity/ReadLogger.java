/*
 * Passes read-screen debug messages to DebugLog.debug under the given tag.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import com.zaldeto.baselib.utils.DebugLog;

public class ReadLogger {
    public static void log(String tag, String log) {
        DebugLog.debug(tag, log);
    }
}
