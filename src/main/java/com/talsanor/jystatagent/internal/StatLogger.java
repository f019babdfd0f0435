/*
 * Routes stat log lines to DebugLog, errors at error level and debug messages at info level, only
 * while the DEBUG switch, which starts as true, is on.
 */
package com.talsanor.jystatagent.internal;

import com.zaldeto.baselib.utils.DebugLog;

/**
 * 统计日志
 *
 */
public class StatLogger {

    private static boolean DEBUG = true;

    public static void error(String tag, String info) {
        if (DEBUG) {
            DebugLog.error(tag, info);
        }
    }

    public static void debug(String tag, String info) {
        if (DEBUG) {
            DebugLog.info(tag, info);
        }
    }

}
