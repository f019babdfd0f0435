// Stand-in for Umeng analytics (com.umeng.analytics, not served by Maven Central). A usage-report
// service is not rebuilt: the session calls are accepted and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
