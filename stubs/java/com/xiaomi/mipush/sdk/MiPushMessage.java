// Stand-in for the Xiaomi MiPush client (com.xiaomi.mipush.sdk, not served by Maven Central). A pushed
// message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
