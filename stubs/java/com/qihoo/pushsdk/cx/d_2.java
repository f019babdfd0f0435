// Stand-in for the Qihoo 360 push client's debug switches (com.qihoo.pushsdk.cx; no public coordinates,
// and its unobfuscated names are not known, so the names the app calls are kept). The app turns all
// three off; with no client there is nothing to log.
package com.qihoo.pushsdk.cx;

public class d_2 {
    public static void a(boolean enabled) {
    }

    public static void b(boolean enabled) {
    }

    public static void c(boolean enabled) {
    }
}
