// Stand-in for the Xiaomi MiPush client (com.xiaomi.channel.commonutils.logger, not served by Maven
// Central): the logger the app gives the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
