/*
 * Writes UTF-8 and GBK text files to the temp folder and opens each in a LocalBookReadView, using
 * a fixed text size and line spacing and a 720 by 1000 layout under Robolectric's native graphics.
 * The tests then read the view's page data. They check that page offsets run on without gaps, that
 * the last page ends at the file's last character, and that progress reads 0 on the first page and
 * 100 on the last. Other checks cover charset detection and the paragraph start and end flags on
 * page lines.
 */
package com.zaldeto.baselib.widget.readview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zaldeto.baselib.utils.TxtUtils;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.paging.ProgressCalculator;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

/**
 * The rules of the reading engine on local text: pages follow one grid, the last page ends at the
 * file's end, a GBK file is read as GBK, progress follows the first line's offset.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadEngineTest extends CommonTestSupport {

    /**
     * Encodes the text in the given charset and writes it under the given name in java.io.tmpdir,
     * replacing any file of that name left by an earlier test.
     */
    static File writeBook(String name, String text, String charset) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(Charset.forName(charset)));
        out.close();
        return file;
    }

    /**
     * Numbers paragraphs from 1 and ends each with a newline; longText(60) gives 60 lines, enough
     * for several pages at the text size openView sets.
     */
    static String longText(int paragraphs) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= paragraphs; i++) {
            text.append("Paragraph ").append(i).append(" of the test book, long enough to fill a line or two.\n");
        }
        return text.toString();
    }

    /**
     * The text size and spacing are set, and the view measured and laid out, before openBook, so
     * the book is paged on a known 720 by 1000 area; position is the character offset to open at.
     */
    private LocalBookReadView openView(File file, int position) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBookReadView view = new LocalBookReadView(activity);
        view.getReadSetter().setTextSize(40);
        view.getReadSetter().setLineSpacing(10);
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1000);
        view.openBook(position, file.getAbsolutePath(), "1");
        return view;
    }

    /**
     * Joins the page's line texts with nothing between them, so a check on it sees the page's text
     * as one string.
     */
    private static String text(ReadPage page) {
        StringBuilder s = new StringBuilder();
        for (ReadPage.ContentParagraph line : page.lines) {
            s.append(line.text);
        }
        return s.toString();
    }

    @Test
    public void pagesFollowOneGridUpToTheLastPage() throws Exception {
        File file = writeBook("engine.txt", longText(60), "UTF-8");
        LocalBookReadView view = openView(file, 0);
        BookSettings first = view.getCurPageData();
        // Trims the text and removes ideographic spaces (U+3000), so an indent at the paragraph
        // start does not upset the prefix check.
        assertTrue(text(first).trim().replace("\u3000", "").startsWith("Paragraph 1 "));
        assertEquals(0, first.pages.get(0).start);

        // the next page starts right after the page on display, and a jump into it shows it whole
        BookSettings next = view.getNextPageData();
        // Page end offsets are inclusive; for example, if the first page ends at 499, the next
        // page must start at 500.
        int end = first.pages.get(first.pages.size() - 1).end;
        assertEquals(end + 1, next.pages.get(0).start);
        // Jumping five characters into the next page must show that page from its own start, not a
        // new page cut at the jump offset.
        view.jumpToPosition(next.pages.get(0).start + 5, false);
        assertEquals(end + 1, view.getCurPageData().pages.get(0).start);

        // the last page ends at the file's end and has no next page
        view.jumpToPosition(view.getTotalLength() - 1, false);
        BookSettings last = view.getCurPageData();
        assertEquals(view.getTotalLength() - 1, last.pages.get(last.pages.size() - 1).end);
        // Either a null result or an empty page list counts as no next page.
        assertTrue(view.getNextPageData() == null || view.getNextPageData().pages.isEmpty());
        // Progress is a percentage, checked to within 0.01: 100 on the last page and 0 on the
        // first.
        assertEquals(100f, ProgressCalculator.calculateProgress(last, view.getTotalLength()), 0.01f);
        assertEquals(0f, ProgressCalculator.calculateProgress(first, view.getTotalLength()), 0.01f);
    }

    @Test
    public void gbkFileIsDetectedAndPaged() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("第").append(i + 1).append("章 夜色降临，城市的灯火一盏一盏地亮了起来。\n");
        }
        File file = writeBook("gbk.txt", text.toString(), "GBK");
        assertEquals("GBK", TxtUtils.detectCharset(file).toUpperCase().replace("GB2312", "GBK").replace("GB18030", "GBK"));
        LocalBookReadView view = openView(file, 0);
        assertTrue(text(view.getCurPageData()).contains("第1章 夜色降临"));
    }

    @Test
    public void paragraphLinesKeepTheirIndentAndLastLineIsPlain() throws Exception {
        File file = writeBook("format.txt", "   A first paragraph that is long enough to need more than one line on the page for sure.\n\nSecond.\n", "UTF-8");
        LocalBookReadView view = openView(file, 0);
        ReadPage page = view.getCurPageData();
        assertTrue(page.lines.size() >= 3);
        ReadPage.ContentParagraph firstLine = page.lines.get(0);
        assertTrue(firstLine.paragraphStart);
        assertFalse(firstLine.paragraphEnd);
        assertTrue(page.lines.get(page.lines.size() - 1).paragraphEnd);
        assertNotNull(view.getScrrenContent());
        assertTrue(view.getScrrenContent().contains("Second."));
    }
}
