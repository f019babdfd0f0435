/*
 * Checks how StatReporter delivers events to the ApiServer and how UpdateManager picks its dialog
 * against a release published on that server. reported() counts the server's recorded events whose
 * id and params name both match. Each test therefore tags its events with a name carrying
 * System.nanoTime(), so events left from earlier tests are never counted.
 */
package com.zaldeto.reader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.UpdateManager;
import com.zaldeto.reader.me.ui.commonview.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/** Usage statistics and the update check. */
public class StatsAndUpdateTest extends CommonTestSupport {

    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        server = start();
        app = RuntimeEnvironment.getApplication();
    }

    private int reported(String eventId, String name) {
        int count = 0;
        for (Map<String, Object> event : server.statEvents()) {
            Object params = event.get("params");
            // Events whose params are missing or not a map are skipped rather than cast, so an
            // event of another shape cannot make the count throw.
            if (eventId.equals(event.get("name")) && params instanceof Map && name.equals(((Map<?, ?>) params).get("name"))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anImmediateEventReachesTheReportEndpoint() throws Exception {
        // The flagged call with true is expected to send at once, so exactly one matching event
        // must reach the server.
        String name = "bookshelf7-" + System.nanoTime();
        StatReporter.reportEventPairFlagged(app, "Click", "name", name, true);
        await(() -> reported("Click", name) == 1);
    }

    @Test
    public void plainEventsWaitUntilFiveArePending() throws Exception {
        String flush = "flush-" + System.nanoTime();
        String held = "held-" + System.nanoTime();
        StatReporter.reportEventPairFlagged(app, "Click", "name", flush, true);
        await(() -> reported("Click", flush) == 1);
        List<Map<String, Object>> before = server.statEvents();

        // The flushed event above empties anything pending; four plain events then stay one short
        // of the five the test waits for, so after settle() the server's list must still have the
        // size taken before them.
        for (int i = 0; i < 4; i++) {
            StatReporter.reportEventPair(app, "Click", "name", held);
        }
        settle();
        assertEquals(before.size(), server.statEvents().size());

        // The fifth plain event releases the batch, and all five held events reach the server
        // together.
        StatReporter.reportEventPair(app, "Click", "name", held);
        await(() -> reported("Click", held) == 5);
    }

    private Dialog checkUpdateWith(int publishedCode) throws Exception {
        // The published version name is built from the code, e.g. code 25 gives "9.9.25", and
        // UpdateManager.FORCE_DEFER is passed through as the release's mode.
        server.publishRelease(publishedCode, "9.9." + publishedCode, UpdateManager.FORCE_DEFER);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Clearing the dialog record first makes the next getLatestDialog() return this check's
        // loading dialog and not one left by an earlier call.
        ShadowDialog.reset();
        UpdateManager.getInstance(host).checkUpdate(host, false, true);
        // A manual check shows a loading dialog until the answer is handled.
        final Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        // Once loading closes, the latest dialog is the update dialog if one followed, or still
        // the closed loading dialog if none did; the same-version assertion accepts either
        // non-update or not showing.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndTheSameVersionDoesNot() throws Exception {
        // Checking installed + 1 and then installed itself fixes the boundary: a strictly higher
        // code shows the update dialog and an equal code does not.
        int installed = AppInfoUtils.getVersionCode(app);
        Dialog newer = checkUpdateWith(installed + 1);
        assertTrue(newer instanceof UpdateDialog && newer.isShowing());

        Dialog same = checkUpdateWith(installed);
        assertTrue(!(same instanceof UpdateDialog) || !same.isShowing());
    }
}
