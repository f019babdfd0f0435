// Stand-in for the Xiaomi MiPush client (com.xiaomi.mipush.sdk, not served by Maven Central). A push service is
// not rebuilt: no MiPush service runs here, so registering and setting an alias reach nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }
}
