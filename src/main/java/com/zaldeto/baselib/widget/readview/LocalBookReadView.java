/*
 * Shows a text file as pages laid around byte offsets. The factory methods supply a file source, a
 * scroll page-turner, a grid pager and a local draw cache, and the casts in getSource and
 * getLocalCache rely on readSetter and drawCache being of those types. openBook detects the
 * charset, opens the source and hands the charset to the pager, then loadPages asks the cache for
 * the page holding the offset and schedules a redraw. Loading waits until a book is open and the
 * view has a size, so a book opened before layout is first shown through onSizeChanged.
 */
package com.zaldeto.baselib.widget.readview;

import android.content.Context;

import com.zaldeto.baselib.utils.TxtUtils;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.FilePageSource;
import com.zaldeto.baselib.widget.readview.page.PaintSetter;
import com.zaldeto.baselib.widget.readview.pageturn.PageDelegate;
import com.zaldeto.baselib.widget.readview.pageturn.PageTouchListener;
import com.zaldeto.baselib.widget.readview.pageturn.ScrollPageDelegate;
import com.zaldeto.baselib.widget.readview.paging.LocalPageComputer;
import com.zaldeto.baselib.widget.readview.paging.PageBuilder;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.render.LocalDrawCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a local text file: the file is mapped whole, its charset detected, and pages are built
 * around a byte position.
 */
public class LocalBookReadView extends BaseBookReadView {
    private final List<PageTouchListener> touchListeners = new ArrayList<>();
    /**
     * Last byte offset asked for, kept so a reload has a place to start when no page is on display
     * yet.
     */
    private int position;
    private String bookId;
    /**
     * Set by openBook; until then loadPages does nothing.
     */
    private boolean opened;

    public LocalBookReadView(Context context) {
        super(context);
    }

    @Override
    PaintSetter createReadSetter() {
        return new FilePageSource(this);
    }

    @Override
    PageDelegate createTurnAdapter() {
        return new ScrollPageDelegate();
    }

    @Override
    PageBuilder createTextParser() {
        return new LocalPageComputer();
    }

    @Override
    AbstractPageBitmapHolder createDrawCache() {
        return new LocalDrawCache();
    }

    /**
     * Opens the file and shows the page holding position (a byte offset).
     */
    public void openBook(int position, String path, String bookId) {
        this.position = position;
        this.bookId = bookId;
        // The charset is found before opening so that the source and the pager decode the same
        // bytes the same way.
        String charset = TxtUtils.detectCharset(new File(path));
        getSource().open(path, charset);
        textParser.setCharset(charset);
        opened = true;
        loadPages(position);
    }

    public String getBookId() {
        return bookId;
    }

    private FilePageSource getSource() {
        return (FilePageSource) readSetter;
    }

    private LocalDrawCache getLocalCache() {
        return (LocalDrawCache) drawCache;
    }

    private void loadPages(int position) {
        // Without a size there is nothing to lay pages into, so the load is skipped; onSizeChanged
        // calls again once the view is laid out.
        if (!opened || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        readSetter.measure();
        getLocalCache().loadPage(position, true);
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        BookSettings cur = getCurPageData();
        // Reloads from the first byte of the first line now shown, so the reader stays at the same
        // text after a resize; with no page shown it falls back to position. E.g. a page starting
        // at byte 4096 is laid again from 4096 at the new size.
        loadPages(cur != null && cur.pages != null && !cur.pages.isEmpty() ? cur.pages.get(0).start : position);
    }

    public void jumpToPosition(int position, boolean animated) {
        this.position = position;
        loadPages(position);
    }

    public int getTotalLength() {
        // The source buffer's limit, which is the number of bytes the source holds.
        return getSource().getBuffer().limit();
    }

    /** The page on display. */
    public BookSettings getCurPageData() {
        return getLocalCache().prevPage;
    }

    public BookSettings getPrePageData() {
        return getLocalCache().currentPage;
    }

    public BookSettings getNextPageData() {
        return getLocalCache().nextPage;
    }

    public void setPageTouchListener(PageTouchListener listener) {
        // Listeners accumulate: adding the same one twice registers it twice, and this class never
        // removes any.
        touchListeners.add(listener);
        pageDelegate.setTouchListeners(touchListeners);
    }

    @Override
    public void refreshCurrentPage() {
        getLocalCache().drawCurrent();
        postInvalidate();
    }

    @Override
    public void updateCurrentPage() {
        BookSettings cur = getCurPageData();
        // Same rule as onSizeChanged: the shown page is laid again from its first byte, so the
        // place is kept after a setting changes.
        loadPages(cur != null && cur.pages != null && !cur.pages.isEmpty() ? cur.pages.get(0).start : position);
    }
}
