// Stand-in for the Qihoo 360 push client facade (com.qihoo.pushsdk.cx; no public coordinates, and its
// unobfuscated names are not known, so the names the app calls are kept). A push service is not rebuilt:
// there is no 360 push server here, so registering ends in the callback's connect-failed call.
package com.qihoo.pushsdk.cx;

import android.content.Context;

public class c_2 {

    /** The app's push callback: b() connected, c() connect failed, a(id, content) message arrived, d() register again. */
    public interface a_2 {
        void b();

        void c();

        void a(String id, String content);

        void d();
    }

    private static a_2 callback;

    /** Initialises the client with the application context. */
    public static void a(Context context) {
    }

    /** Sets the callback. */
    public static void a(a_2 newCallback) {
        callback = newCallback;
    }

    /** Registers appId/alias with the push server; with none reachable the callback hears connect-failed. */
    public static void a(Context context, String appId, String alias) {
        if (callback != null) {
            callback.c();
        }
    }

    /** Starts the client's receiver. */
    public static void b(Context context) {
    }
}
