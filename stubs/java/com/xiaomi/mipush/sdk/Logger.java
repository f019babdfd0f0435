// Stand-in for the Xiaomi MiPush client (com.xiaomi.mipush.sdk, not served by Maven Central). Hands the SDK's
// log lines to the app's logger.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }
}
