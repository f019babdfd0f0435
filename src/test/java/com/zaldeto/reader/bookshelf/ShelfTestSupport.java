package com.zaldeto.reader.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for the app's worker threads and main-thread handlers in the bookshelf tests. */
final class ShelfTestSupport {

    private ShelfTestSupport() {
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }
}
