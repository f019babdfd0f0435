package com.zaldeto.reader.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zaldeto.reader.bookshelf.cache.BookshelfManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.StubHosts;

/** Start of the common tests: the app pointed at the stand-ins, an empty shelf, waiting. */
final class CommonTestSupport {

    private CommonTestSupport() {
    }

    static ApiServer start() {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StubHosts.pointApp(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookshelfManager.getInstance(app).clearAll();
        return server;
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
