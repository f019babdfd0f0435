package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.ui.childview.ListenBookDialog;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Listening to an online book from the reader's menu: the listen dialog starts speech and
 * the page on display is spoken paragraph by paragraph.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenJobTest extends CommonTestSupport {

    @Test
    public void listenFromTheMenuSpeaksThePageParagraphByParagraph() throws Exception {
        ListenController.getInstance().release(); // a synthesizer left by an earlier test
        start();
        GenuineReadActivity activity = OnlineReadJobsTest.openFromShelf("5001", "灯塔守夜人");
        final GenuineBookReadView view = OnlineReadJobsTest.view(activity);
        await(() -> {
            PageData page = view.getCurPageData();
            return page != null && page.chapter != null && page.chapter.type == 0;
        });

        // Menu -> listen -> start, as the reader taps them.
        Dialog dialog = LocalReadJobsTest.openFromMenu(activity, R.id.ll_listen);
        assertTrue(dialog instanceof ListenBookDialog);
        dialog.findViewById(R.id.tv_start_or_end).performClick();
        try {
            assertTrue(ListenController.getInstance().isPlaying());
            // Robolectric's engine finishes each utterance at once, and the next paragraph follows.
            List<String> spoken = new ArrayList<>();
            await(() -> {
                spoken.clear();
                for (String s : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()) {
                    spoken.add(s.replace("\u3000", ""));
                }
                return spoken.size() >= 3;
            });
            assertEquals(Arrays.asList("夜里九点，灯塔的灯准时亮起。", "老周把本子摊在桌上，写下第一条船的名字。",
                    "海风从窗缝里钻进来，带着咸味。"), spoken.subList(0, 3));
        } finally {
            // As closing the reader does: the shared synthesizer goes, so later tests make their own.
            ListenController.getInstance().release();
        }
    }

    @Test
    public void theStopTimerStopsListeningOnTheMainThread() throws Exception {
        final GenuineReadActivity activity = openLighthouseAtItsText();
        final GenuineBookReadView view = OnlineReadJobsTest.view(activity);
        final Thread[] stoppedOn = new Thread[1];
        ListenController controller = ListenController.getInstance();
        controller.setListener(new ListenController.ListenCallback() {
            public void onPlaybackEnded() { activity.onPlaybackEnded(); }
            public void onChunkChanged() { activity.onChunkChanged(); }
            public void onStopped() { stoppedOn[0] = Thread.currentThread(); activity.onStopped(); }
        });
        try {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MILLISECOND, 100);
            controller.playWithTimer(view.getCurPageData(), end, ListenController.TimerOption.TIMER_15_MIN);
            await(() -> stoppedOn[0] != null);
            // The reader is called back where it draws, as it is when listening is started or paused.
            assertSame(Looper.getMainLooper().getThread(), stoppedOn[0]);
        } finally {
            ListenController.getInstance().release();
        }
    }

    @Test
    public void listeningPausedAfterItsTimerIsCancelledResumesWithANewTimer() throws Exception {
        final GenuineReadActivity activity = openLighthouseAtItsText();
        final GenuineBookReadView view = OnlineReadJobsTest.view(activity);
        ListenController controller = ListenController.getInstance();
        try {
            controller.play(view.getCurPageData());
            controller.pause();
            controller.cancelTimer();
            controller.resumeWithTimer(ListenController.computeTimerEnd(ListenController.TimerOption.TIMER_15_MIN),
                    ListenController.TimerOption.TIMER_15_MIN);
            assertEquals(ListenController.TimerOption.TIMER_15_MIN, controller.getTimerOption());
        } finally {
            ListenController.getInstance().release();
        }
    }

    /** 灯塔守夜人 opened from the shelf, once a text page of it shows; no synthesizer left by an earlier test. */
    private static GenuineReadActivity openLighthouseAtItsText() {
        ListenController.getInstance().release();
        start();
        final GenuineReadActivity activity = OnlineReadJobsTest.openFromShelf("5001", "灯塔守夜人");
        final GenuineBookReadView view = OnlineReadJobsTest.view(activity);
        await(() -> view.getCurPageData() != null && view.getCurPageData().chapter != null && view.getCurPageData().chapter.type == 0);
        return activity;
    }
}
