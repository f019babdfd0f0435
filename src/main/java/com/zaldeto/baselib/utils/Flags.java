/*
 * Global mutable switches for debug, verbose, trace and HTTP output, all off until set, plus
 * StateDef, a source-only annotation that lists state codes 0 to 3.
 */
package com.zaldeto.baselib.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Flags {
    public static boolean debugEnabled = false;

    public static boolean verboseEnabled = false;

    public static boolean traceEnabled = false;

    public static boolean DEBUG_HTTP = false;

    /**
     * 状态编码定义
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {
        int STATE_0 = 0;
        int STATE_1 = 1;
        int STATE_2 = 2;
        int STATE_3 = 3;
    }


}
