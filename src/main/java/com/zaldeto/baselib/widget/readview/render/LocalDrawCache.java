/*
 * Keeps three page slots, each a bitmap plus a built page, and fills a slot by asking the page
 * builder for a page at a buffer offset and having the ProgressDrawer paint it into that slot's
 * bitmap. The prev slot holds the page built at the requested offset, the current slot the page
 * built one offset before its first entry, and the next slot the page built one offset after its
 * last entry. The draw and refresh methods treat the prev slot as the page on show. Turning pages
 * rotates the three slots and builds only one new page, reusing the bitmap that leaves the window.
 * Both the reader and the page builder must be set before any load, since every build reads both;
 * loadNextAsync and loadPrevAsync build a neighbour on a new thread without touching the slots.
 */
package com.zaldeto.baselib.widget.readview.render;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.drawer.BaseDrawer;
import com.zaldeto.baselib.widget.readview.drawer.ProgressDrawer;
import com.zaldeto.baselib.widget.readview.page.BookFileSource;
import com.zaldeto.baselib.widget.readview.page.FilePageSource;
import com.zaldeto.baselib.widget.readview.paging.PageLayoutBuilder;

/**
 * The slot fields prevBitmap, currentBitmap, nextBitmap and their pages come from the superclass,
 * as does reader.
 */
public class LocalDrawCache extends AbstractPageBitmapHolder<FilePageSource, BookSettings, PageLayoutBuilder> implements BitmapPageCache<FilePageSource, PageLayoutBuilder, BookSettings>, CacheController {
    private static final String TAG = "LocalDrawCache";

    /**
     * 页面绘制器
     */
    private ProgressDrawer pageDrawer;
    /**
     * Every create method dereferences this, so it stays null and unusable until setComputer runs.
     */
    private PageLayoutBuilder computer;

    public LocalDrawCache() {
        // One drawer paints every slot and is also returned by getDrawer.
        this.pageDrawer = new ProgressDrawer();
    }

    @Override
    public void setComputer(@NonNull PageLayoutBuilder pageComputer) {
        computer = pageComputer;
    }

    @Override
    public void loadPage(int position, boolean resetCurrent) {
        // Public loads reuse existing slot bitmaps; only loadCurrent can ask for fresh ones.
        loadPageAt(position, resetCurrent, true);
    }

    /**
     * 加载当前页和其前后页及位图
     */
    private void loadPageAt(int position, boolean resetCurrent, boolean reuseBitmaps) {
        // A negative position is clamped to 0.
        if (position < 0) {
            position = 0;
        }
        // When reuseBitmaps is false, every slot gets a newly created bitmap even if it already had
        // one.
        prevBitmap = prevBitmap != null && reuseBitmaps ? prevBitmap : createPageBitmap();
        nextBitmap = nextBitmap != null && reuseBitmaps ? nextBitmap : createPageBitmap();
        currentBitmap = currentBitmap != null && reuseBitmaps ? currentBitmap : createPageBitmap();
        // Builds the page at position into the prev slot's bitmap; this is the page the refresh
        // and draw methods redraw.
        CachedPage<BookSettings> prevEntry = createEntry(prevBitmap, position, reader);
        // On a reset with background enabled, if the page built at the index has no lines, step
        // back one page. At position 0 this yields null.
        if (resetCurrent && reader.isBackgroundEnabled()
                && prevEntry != null
                && (prevEntry.page.pages == null ||
                prevEntry.page.pages.isEmpty())) {
            prevEntry = createPrevEntry(prevBitmap, position, reader);
        }
        CachedPage<BookSettings> currentEntry = null;
        CachedPage<BookSettings> nextEntry = null;
        if (prevEntry != null
                && prevEntry.page.pages != null
                && !prevEntry.page.pages.isEmpty()) {
            // Builds one offset before the shown page's first entry, e.g. a start of 1200 builds
            // at 1199, into the current slot's bitmap.
            currentEntry = createPrevEntry(currentBitmap, prevEntry.page.pages.get(0).start, reader);
            if (prevEntry.page.pages != null
                    && !prevEntry.page.pages.isEmpty()) {
                // Builds one offset after the shown page's last entry; at or past the buffer limit
                // this is null.
                nextEntry = createNextEntry(nextBitmap, prevEntry.page.pages.get(prevEntry.page.pages.size() - 1).end, reader);
            }
        }
        // Rebuilds the current slot from its own first start, or clears it when currentEntry is
        // null or has no entries.
        loadAdjacent(currentBitmap, currentEntry);
        // prevEntry is null only after the step-back at position 0; the prev slot's page is then
        // left unchanged.
        if (prevEntry != null) {
            prevPage = prevEntry.page;
            prevBitmap = prevEntry.bitmap;
        }
        // A missing next page clears the next slot, which is what stops turnNextPage at the end of
        // the buffer.
        if (nextEntry != null) {
            nextPage = nextEntry.page;
            nextBitmap = nextEntry.bitmap;
        } else {
            nextPage = null;
            nextBitmap = null;
        }

    }

    @Override
    public void loadCurrent(boolean reuseBitmaps) {
        // Reloads from the first entry start of the prev-slot page, or from 0 when that slot is
        // empty, and skips the reset step-back.
        loadPageAt(prevPage != null
                && prevPage.pages != null
                && !prevPage.pages.isEmpty()
                ? prevPage.pages.get(0).start : 0, false, reuseBitmaps);
    }

    /**
     * 重新加载当前页
     */
    @Override
    public void reloadCurrent() {
        // Same as loadCurrent(true): all three pages are rebuilt, into their existing bitmaps
        // where present.
        loadCurrent(true);
    }

    @Override
    public void refreshCurrent(boolean keepBitmaps) {
        // Only the prev slot is redrawn; with keepBitmaps false its old bitmap is held in last and
        // recycled after the fresh bitmap has been drawn.
        Bitmap last = null;
        if (!keepBitmaps) {
            last = prevBitmap;
            prevBitmap = null;
            prevBitmap = createPageBitmap();
        }
        // An empty slot or a recycled bitmap skips drawing instead of failing.
        if (prevPage != null && (prevBitmap != null && !prevBitmap.isRecycled())) {
            pageDrawer.draw(prevBitmap, prevPage, reader);
        }
        if (last != null) {
            if (!last.isRecycled()) {
                last.recycle();
            }
        }
    }

    @Override
    public void drawCurrent() {
        // Redraws the prev-slot page into its existing bitmap.
        refreshCurrent(true);
    }

    @Override
    public void drawAll() {
        refreshAll(true);
    }

    @Override
    public void refreshAll(boolean keepBitmaps) {
        // Repeats the refreshCurrent steps for the prev, next and current slots in that order,
        // reusing last for each slot's old bitmap.
        Bitmap last = null;
        if (!keepBitmaps) {
            last = prevBitmap;
            prevBitmap = null;
            prevBitmap = createPageBitmap();
        }
        if (prevPage != null && (prevBitmap != null && !prevBitmap.isRecycled())) {
            pageDrawer.draw(prevBitmap, prevPage, reader);
        }
        if (last != null) {
            if (!last.isRecycled()) {
                last.recycle();
            }
        }
        if (!keepBitmaps) {
            last = nextBitmap;
            nextBitmap = null;
            nextBitmap = createPageBitmap();
        }
        if (nextPage != null && (nextBitmap != null && !nextBitmap.isRecycled())) {
            pageDrawer.draw(nextBitmap, nextPage, reader);
        }
        if (last != null) {
            if (!last.isRecycled()) {
                last.recycle();
            }
        }
        if (!keepBitmaps) {
            last = currentBitmap;
            currentBitmap = null;
            currentBitmap = createPageBitmap();
        }
        if (currentPage != null && (currentBitmap != null && !currentBitmap.isRecycled())) {
            pageDrawer.draw(currentBitmap, currentPage, reader);
        }
        if (last != null) {
            if (!last.isRecycled()) {
                last.recycle();
            }
        }
    }

    @Override
    public void turnNextPage() {
        long startTime = System.currentTimeMillis();
        // A turn needs a next page with entries; otherwise nothing changes.
        if (nextPage != null && nextPage.pages != null && !nextPage.pages.isEmpty()) {
            // The current slot's bitmap leaves the window, so it is reused for the new page after
            // next; a new bitmap is created only when that slot is empty.
            Bitmap recyled = currentBitmap == null ? createPageBitmap() : currentBitmap;
            currentBitmap = null;
            // createNextEntry returns null at the buffer limit, and shiftNext then stores an empty
            // next slot.
            shiftNext(createNextEntry(recyled, nextPage.pages.get(nextPage.pages.size() - 1).end, reader));
            DebugLog.debug(TAG, "turnNextPage#耗时：" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Rotates forward: with slots current|prev|next holding A|B|C and a new entry D, they become
     * B|C|D.
     */
    public void shiftNext(CachedPage<BookSettings> nextEntry) {
        Bitmap prevB = prevBitmap;
        BookSettings prevP = prevPage;
        prevBitmap = null;
        prevPage = null;
        currentBitmap = prevB;
        currentPage = prevP;

        prevB = nextBitmap;
        prevP = nextPage;
        nextBitmap = null;
        nextPage = null;
        prevBitmap = prevB;
        prevPage = prevP;
        if (nextEntry != null) {
            nextBitmap = nextEntry.bitmap;
            nextPage = nextEntry.page;
        } else {
            nextBitmap = null;
            nextPage = null;
        }
    }

    @Override
    public void turnPrePage() {
        long startTime = System.currentTimeMillis();
        // Needs the current slot, the page before the one shown, to have entries; otherwise
        // nothing changes.
        if (currentPage != null && currentPage.pages != null && !currentPage.pages.isEmpty()) {
            // The next slot's bitmap leaves the window and is reused for the new earlier page.
            Bitmap recycle = nextBitmap == null ? createPageBitmap() : nextBitmap;
            nextBitmap = null;
            // createPrevEntry returns null when the first start is 0, and shiftPrev then leaves
            // the current slot empty.
            shiftPrev(createPrevEntry(recycle, currentPage.pages.get(0).start, reader));
            DebugLog.debug(TAG, "turnPrePage#耗时：" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Rotates backward: prev moves to next, current moves to prev, and the new entry is rebuilt
     * from its own first start into current.
     */
    public void shiftPrev(CachedPage<BookSettings> prevEntry) {
        Bitmap prevB = prevBitmap;
        BookSettings prevP = prevPage;
        prevBitmap = null;
        prevPage = null;
        nextBitmap = prevB;
        nextPage = prevP;

        prevB = currentBitmap;
        prevP = currentPage;
        currentBitmap = null;
        currentPage = null;
        prevBitmap = prevB;
        prevPage = prevP;
        if (prevEntry != null) {
            loadAdjacent(prevEntry.bitmap, prevEntry);
        }
    }

    /**
     * 异步下一页
     *
     * @param listener
     */
    public void loadNextAsync(final PageListener<BookSettings> listener) {
        // Only checks the prev slot here. The next slot is read on the calling thread, and the
        // worker and the listener run on their own thread.
        if (prevPage != null) {
            final BookSettings next = nextPage;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Builds the page after the captured next page into a new bitmap; the listener
                    // gets null at the buffer limit, and the slots are never assigned here.
                    if (next != null && next.pages != null && !next.pages.isEmpty()) {
                        Bitmap recycle = createPageBitmap();
                        CachedPage<BookSettings> nextEntry = createNextEntry(recycle, next.pages.get(next.pages.size() - 1).end, reader);
                        if (listener != null) {
                            listener.onNextLoaded(nextEntry);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 异步上一页
     *
     * @param listener
     */
    public void loadPrevAsync(final PageListener<BookSettings> listener) {
        if (prevPage != null) {
            // current is captured before the thread starts; the worker builds the page before its
            // first start and passes null when that start is 0.
            final BookSettings current = currentPage;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (current != null && current.pages != null && !current.pages.isEmpty()) {
                        Bitmap recycle = createPageBitmap();
                        CachedPage<BookSettings> prevEntry = createPrevEntry(recycle, current.pages.get(0).start, reader);
                        if (listener != null) {
                            listener.onPrevLoaded(prevEntry);
                        }
                    }
                }
            }).start();
        }
    }

    private void loadAdjacent(Bitmap recycle, CachedPage<BookSettings> entry) {
        // Builds the current slot from the entry's own first start, so a page built at an offset
        // is rebuilt from where that page begins; the slot is cleared when the entry is null or
        // has no entries.
        if (entry != null && entry.page != null && entry.page.pages != null && !entry.page.pages.isEmpty()) {
            CachedPage<BookSettings> prevEntry = createEntry(recycle, entry.page.pages.get(0).start, reader);
            if (prevEntry != null) {
                currentBitmap = prevEntry.bitmap;
                currentPage = prevEntry.page;
            } else {
                currentBitmap = null;
                currentPage = null;
            }
        } else {
            currentBitmap = null;
            currentPage = null;
        }
    }

    private CachedPage<BookSettings> createEntry(@NonNull Bitmap recycle, int position,
                                                 BookFileSource reader) {
        CachedPage<BookSettings> entry = new CachedPage<>();
        entry.bitmap = recycle;
        // Builds the page at position itself, e.g. 1200 builds at 1200, and draws it into the
        // given bitmap, which the entry holds by reference.
        entry.page = computer.buildPage(position, reader.getBuffer(), reader.getBook(), true);
        pageDrawer.draw(entry.bitmap, entry.page, reader);
        return entry;
    }

    private CachedPage<BookSettings> createPrevEntry(@NonNull Bitmap bitmap,
                                                     int position, BookFileSource reader) {
        CachedPage<BookSettings> entry = null;
        // At position 0 there is no earlier page, so null is returned.
        if (position > 0) {
            entry = new CachedPage<>();
            entry.bitmap = bitmap;
            // Builds at position - 1, e.g. 1200 gives 1199.
            entry.page = computer.buildPage(position - 1, reader.getBuffer(), reader.getBook(), true);
            pageDrawer.draw(entry.bitmap, entry.page, reader);
        }
        return entry;
    }

    private CachedPage<BookSettings> createNextEntry(@NonNull Bitmap bitmap,
                                                     int position, BookFileSource reader) {
        CachedPage<BookSettings> entry = null;
        // Builds past position only while it is below reader.getBuffer().limit().
        // Otherwise it returns null.
        if (position < reader.getBuffer().limit()) {
            entry = new CachedPage<>();
            entry.bitmap = bitmap;
            // Builds at position + 1, e.g. an end of 2400 gives 2401.
            entry.page = computer.buildPage(position + 1, reader.getBuffer(), reader.getBook(), true);
            pageDrawer.draw(entry.bitmap, entry.page, reader);
        }
        return entry;
    }

    @Override
    public BaseDrawer getDrawer() {
        // Returns the same drawer that paints every slot.
        return pageDrawer;
    }

}
