// Stand-in for Qihoo's QHStatAgent usage statistics (com.qihoo.sdk.report; no public coordinates; the
// tree's partial copy, com.qihoo.sdk.report.StatAgent, stays out of the build). A usage-report service is
// not rebuilt: the session calls are accepted and nothing is sent.
package com.qihoo.sdk.report;

import android.content.Context;

public class QHStatAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
