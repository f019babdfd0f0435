package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.ui.childview.ListenBookDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Listening to an online book (J16) from the reader's menu: the listen dialog starts speech and
 * the page on display is spoken paragraph by paragraph.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenJobTest {

    @After
    public void tearDown() throws Exception {
        OnlineReadJobsTest.settle();
    }

    @Test
    public void listenFromTheMenuSpeaksThePageParagraphByParagraph() throws Exception {
        ListenController.getInstance().release(); // a synthesizer left by an earlier test
        GenuineReadActivity activity = OnlineReadJobsTest.openFromShelf("5001", "灯塔守夜人");
        final GenuineBookReadView view = ((GenuineViewManager) activity.viewManager).getBookReadView();
        OnlineReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PageData page = view.getCurPageData();
                return page != null && page.chapter != null && page.chapter.type == 0;
            }
        });

        // Menu -> listen -> start, as the reader taps them (past the menu's double-tap window).
        BaseReadController controller = (BaseReadController) activity.viewManager;
        controller.onCenterTap();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(600);
        controller.actionView.findViewById(R.id.ll_listen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ListenBookDialog);
        dialog.findViewById(R.id.tv_start_or_end).performClick();
        try {
            assertTrue(ListenController.getInstance().isPlaying());
            // Robolectric's engine finishes each utterance at once, and the next paragraph follows.
            List<String> spoken = new ArrayList<>();
            for (int i = 0; i < 200 && spoken.size() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(10);
                spoken.clear();
                for (String s : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()) {
                    spoken.add(s.replace("\u3000", ""));
                }
            }
            assertEquals(Arrays.asList("夜里九点，灯塔的灯准时亮起。", "老周把本子摊在桌上，写下第一条船的名字。",
                    "海风从窗缝里钻进来，带着咸味。"), spoken);
        } finally {
            // As closing the reader does: the shared synthesizer goes, so later tests make their own.
            ListenController.getInstance().release();
        }
    }
}
