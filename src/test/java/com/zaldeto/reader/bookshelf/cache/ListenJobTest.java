package com.zaldeto.reader.bookshelf.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldeto.baselib.widget.readview.model.ReadPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Listening to a page (J16): the controller speaks it paragraph by paragraph, highlights the
 * paragraph being spoken, moves on when speech of a paragraph finishes, and reports the end of
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenJobTest {

    static ReadPage.ContentParagraph paragraph(String text, boolean start) {
        ReadPage.ContentParagraph p = new ReadPage.ContentParagraph();
        p.text = text;
        p.paragraphStart = start;
        return p;
    }

    @Test
    public void pageIsSpokenParagraphByParagraph() {
        ArrayList<ReadPage.ContentParagraph> lines = new ArrayList<>();
        lines.add(paragraph("夜里九点，灯塔的灯", true));
        lines.add(paragraph("准时亮了。", false));
        lines.add(paragraph("清晨的邮差送来一封信。", true));
        ReadPage page = new ReadPage(lines);

        final int[] events = new int[3];
        ListenController controller = ListenController.getInstance();
        controller.setListener(new ListenController.ListenCallback() {
            @Override
            public void onPlaybackEnded() {
                events[0]++;
            }

            @Override
            public void onChunkChanged() {
                events[1]++;
            }

            @Override
            public void onStopped() {
                events[2]++;
            }
        });
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 60);
        controller.playWithTimer(page, end, ListenController.TimerOption.TIMER_60_MIN);

        // The first paragraph (two lines) goes to the engine and is highlighted.
        assertTrue(controller.isPlaying());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("夜里九点，灯塔的灯准时亮了。", tts.getLastSpokenText());
        assertTrue(lines.get(0).highlighted && lines.get(1).highlighted);
        assertFalse(lines.get(2).highlighted);
        assertEquals(1, events[1]);

        // The engine reports each utterance done (Robolectric's engine finishes at once): the
        // next paragraph is spoken and highlighted, then the page is reported done.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("夜里九点，灯塔的灯准时亮了。", "清晨的邮差送来一封信。"), tts.getSpokenTextList());
        assertFalse(lines.get(0).highlighted);
        assertTrue(lines.get(2).highlighted);
        assertEquals(2, events[1]);
        assertEquals(1, events[0]);

        controller.cancelTimer();
        assertFalse(controller.isPlaying());
        assertEquals(1, events[2]);
    }
}
