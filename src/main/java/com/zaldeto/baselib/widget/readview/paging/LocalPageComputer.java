/*
 * Pages a local file on a fixed grid of page starts laid from byte 0, so every position maps to
 * one page whichever position is asked for. buildPage finds the grid page holding the position,
 * growing the grid lazily with the parent's page builder, and then builds that page. layoutLines
 * places its lines one line height apart from the top margin. The grid belongs to one content
 * buffer and one layout key and is reset when either changes.
 */
package com.zaldeto.baselib.widget.readview.paging;

import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.zaldeto.baselib.widget.readview.model.Book;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.FilePageSource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages a local text file. Pages follow one grid laid from the start of the file, so the page
 * asked for by any byte position is the grid page that holds it: the draw cache asks for the page
 * at a page's start, just past its end (next) and just before its start (previous).
 */
public class LocalPageComputer extends BasePageComputer<FilePageSource, BookSettings, Book>
        implements PageLayoutBuilder {

    /** First byte of each grid page, in order. */
    private final List<Integer> pageStarts = new ArrayList<>();
    /**
     * The buffer and layout key the grid was laid for; a change in either clears it.
     */
    private ByteBuffer gridBuffer;
    private String gridKey;

    @Override
    public synchronized BookSettings buildPage(int position, ByteBuffer content, Book book, boolean doWrap) {
        // A null book, a negative offset or one at or past the end gets an empty page rather than
        // an error. The method is synchronized because findPageStart grows the shared grid.
        if (content == null || position < 0 || position >= content.limit()) {
            return createPage(book);
        }
        return super.buildPage(findPageStart(position, content, book, doWrap), content, book, doWrap);
    }

    @Override
    public int countLines(int pageStart, ByteBuffer content) {
        // Delegates to the three-argument form, which ignores the book, the start and the line
        // index.
        return countLines(null, pageStart, 1);
    }

    /**
     * The start of the grid page holding position, laying the grid as far as needed.
     */
    private int findPageStart(int position, ByteBuffer content, Book book, boolean doWrap) {
        // Everything that changes how many bytes fit on a page is part of the key: content size,
        // text size, line height and charset.
        String key = reader.getContentWidth() + "x" + reader.getContentHeight() + ":"
                + reader.getTextPaint().getTextSize() + ":" + reader.getLineHeightPx() + ":" + charset;
        // The buffer is compared by identity, so only a different buffer object, not equal
        // contents, resets the grid.
        if (gridBuffer != content || !key.equals(gridKey)) {
            gridBuffer = content;
            gridKey = key;
            pageStarts.clear();
            // The first page always starts at byte 0.
            pageStarts.add(0);
        }
        int last = pageStarts.get(pageStarts.size() - 1);
        // Grows the grid until its last start reaches position; starts found earlier are reused,
        // so each page is laid for the grid only once.
        while (position > last) {
            BookSettings page = super.buildPage(last, content, book, doWrap);
            if (page.pages == null || page.pages.isEmpty()) {
                break;
            }
            // end is inclusive, so the next page starts one byte after the last line.
            int next = page.pages.get(page.pages.size() - 1).end + 1;
            // Stops if the page did not advance, which would loop forever, or if the file ends,
            // leaving the last start as the final page.
            if (next <= last || next >= content.limit()) {
                break;
            }
            pageStarts.add(next);
            last = next;
        }
        int start = 0;
        // Picks the largest start not past position. E.g. with starts 0, 812, 1630 and position
        // 1000, the loop keeps 812 and breaks at 1630.
        for (int s : pageStarts) {
            if (s > position) {
                break;
            }
            start = s;
        }
        return start;
    }

    @NonNull
    @Override
    BookSettings layoutLines(ArrayList<ReadPage.ContentParagraph> lines, Book book) {
        Paint paint = reader.getTextPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int lineHeight = reader.getLineHeightPx();
        for (int i = 0; i < lines.size(); i++) {
            ReadPage.ContentParagraph line = lines.get(i);
            // Line i sits i line heights below the top margin, its baseline raised by the descent
            // and the line spacing. E.g. margin 40, line height 60, i 2: top 160, bottom 220; with
            // descent 8 and spacing 12 the baseline is 200.
            line.top = reader.getMarginTop() + lineHeight * i;
            line.bottom = line.top + lineHeight;
            line.baseline = line.bottom - metrics.descent - reader.getLineSpacing();
            line.ascentY = line.baseline + metrics.ascent;
            line.descentY = line.baseline + metrics.descent;
            // shareLayout needs top, bottom and baseline set first.
            line.shareLayout();
            // A page at rest is drawn where it sits, so the draw values copy the layout values.
            line.drawTop = line.drawTopY = line.top;
            line.drawBottom = line.drawBottomY = line.bottom;
            line.drawBaseline = line.drawBaselineY = line.baseline;
            line.indent = line.paragraphStart;
            line.startOffset = line.start;
            line.endOffset = line.end;
        }
        return new BookSettings(lines, book);
    }

    @NonNull
    @Override
    BookSettings createPage(Book book) {
        return new BookSettings(new ArrayList<ReadPage.ContentParagraph>(), book);
    }

    @Override
    public int countLines(Book book, int contentStart, int lineIndex) {
        int lineHeight = reader.getLineHeightPx();
        // Lines per page is content height divided by line height, rounded down, e.g. 1000 / 60
        // gives 16; a line height of zero or less gives 0 rather than a division by zero.
        return lineHeight <= 0 ? 0 : reader.getContentHeight() / lineHeight;
    }
}
