/*
 * Shows a book whose text is kept and paged chapter by chapter. prepareChapter gives a chapter its
 * paint and a UTF-8 byte buffer, PageCache splits it into a page list through the shared
 * ChapterPageComputer, and GenuineDrawCache turns those lists into rendered pages for three slots
 * on a pool thread. Results return through callbacks, and each one is posted to the main looper.
 * There the code checks again that the slot still holds the same bookId before it swaps the page
 * in and redraws. curChapter is the chapter last accepted, and for a matching bookId, comparisons
 * of infoType decide whether a newly offered chapter may replace it.
 */
package com.zaldeto.baselib.widget.readview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.render.BitmapPageCache;
import com.zaldeto.baselib.widget.readview.render.GenuineDrawCache;
import com.zaldeto.baselib.widget.readview.cache.PageCache;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.ChapterInfo;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.page.ContentPaintSetter;
import com.zaldeto.baselib.widget.readview.page.PageStyleSetter;
import com.zaldeto.baselib.widget.readview.page.PaintProvider;
import com.zaldeto.baselib.widget.readview.page.PaintSetter;
import com.zaldeto.baselib.widget.readview.paging.BookPager;
import com.zaldeto.baselib.widget.readview.paging.ChapterPageComputer;
import com.zaldeto.baselib.widget.readview.paging.PageBuilder;
import com.zaldeto.baselib.widget.readview.pageturn.PageDelegate;
import com.zaldeto.baselib.widget.readview.pageturn.PageTouchListener;
import com.zaldeto.baselib.widget.readview.pageturn.TextPageDelegate;
import com.zaldeto.baselib.widget.readview.pageturn.VerticalScrollPageTurner;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 真正章节数据结构的模式【数据按章节的分页存储】
 */
public class GenuineBookReadView extends BaseBookReadView {
    private static final String TAG = "GenuineReadView";

    /**
     * 重绘类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RedrawType {
        /**
         * Values that handRefreshByNewChapter compares redrawType against; SOURCE retention means
         * the annotation exists only for compile-time checks, and at run time the parameter is a
         * plain int.
         */
        int PREV_PAGE = 1;
        int NEXT_PAGE = 2;
    }

    /**
     * Only the background thread in reloadCurrentChapter takes this lock, so two reloads clear and
     * rebuild the page cache one after the other; no other loader here waits on it.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Copy of the table of contents given to setChapters, also handed to the draw cache.
     */
    private List<ChapterInfo> catalogs;
    /**
     * Copy of the chapter list given to setChapters; the same list object is bound to textParser
     * and to the draw cache, so all three see one list.
     */
    private List<ChapterItem> chapters;
    /**
     * Assigned in buildTextParser and also given to PageCache in initCacher, so paging and caching
     * use one parser.
     */
    private ChapterPageComputer textParser;
    /**
     * Holds the page lists per chapter: getPages may return null or an empty list before
     * cachePages has run for that chapter.
     */
    private PageCache genuineCacher;
    /**
     * Volatile because it is written on the calling thread and read again inside pool-thread
     * callbacks and main-thread runnables.
     */
    private volatile Chapter curChapter;    // 当前正在阅读的章节
    /**
     * Grows with every setPageTouchListener call and is never cleared, so listeners stay
     * registered and the same listener added twice is held twice.
     */
    private final List<PageTouchListener> touchListeners = new ArrayList<>();
    /**
     * Set by buildTurnAdapter and returned by getTurnAdapter.
     */
    private TextPageDelegate turnAdapter;

    /**
     * Each create* override defers to a build* method with a narrower return type, which also
     * stores the parser and the turn adapter in fields so this class can reach the concrete types.
     */
    @Override
    PaintSetter createReadSetter() {
        return buildReadSetter();
    }

    @Override
    PageDelegate createTurnAdapter() {
        return buildTurnAdapter();
    }

    @Override
    PageBuilder createTextParser() {
        return buildTextParser();
    }

    @Override
    AbstractPageBitmapHolder createDrawCache() {
        return buildDrawCache();
    }

    /**
     * Each constructor calls initCacher only after super returns, because initCacher casts
     * drawCache and reads textParser.
     */
    public GenuineBookReadView(Context context) {
        super(context);
        initCacher();
    }

    public GenuineBookReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCacher();
    }

    public GenuineBookReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCacher();
    }

    /**
     * Builds the page cache over textParser and gives it to the draw cache, so the pages the draw
     * cache renders come from the same cache this view fills.
     */
    private void initCacher() {
        // Passes the current value of textParser, so a null here would carry into the cache.
        genuineCacher = new PageCache(textParser);
        ((GenuineDrawCache) drawCache).setPageCache(genuineCacher);
    }

    /**
     * Returns the concrete setter so other methods can cast readSetter to ContentPaintSetter for
     * copy and getUnboughtTextPaint.
     */
    ContentPaintSetter buildReadSetter() {
        return new ContentPaintSetter(this);
    }

    TextPageDelegate buildTurnAdapter() {
        // Kept in a field as well as returned.
        turnAdapter = new TextPageDelegate();
        return turnAdapter;
    }

    BookPager buildTextParser() {
        // setCharset gets the same charset name that prepareChapter uses to encode chapter text
        // into byteBuffer. Keep the two the same.
        textParser = new ChapterPageComputer();
        textParser.setCharset("UTF-8");
        return textParser;
    }

    GenuineDrawCache buildDrawCache() {
        return new GenuineDrawCache();
    }

    /**
     * Copies both lists, so later changes to the caller's lists do not reach the parser or the
     * draw cache, while changes to the ChapterItem objects themselves are still shared.
     */
    public <Catalog extends ChapterInfo> void setChapters(@NonNull List<ChapterItem<Catalog>> targets, @NonNull List<Catalog> toc) {
        chapters = new ArrayList<>(targets);
        catalogs = new ArrayList<>(toc);

        // Binds the copied chapter list before the draw cache gets it, so the parser and the cache
        // hold the same list.
        textParser.bindCatalog(chapters);
        ((GenuineDrawCache) drawCache).setChapters(chapters);
        ((GenuineDrawCache) drawCache).setCatalogs(catalogs);
    }

    /**
     * Joins the reader as the listener told of page turns and of a tap past the last page, as
     * LocalBookReadView.setPageTouchListener does.
     */
    public void setPageTouchListener(PageTouchListener listener) {
        // The delegate gets the whole accumulated list each time, not just the new listener.
        touchListeners.add(listener);
        pageDelegate.setTouchListeners(touchListeners);
    }

    /**
     * 加载当前章节
     *
     * @param callback 加载回调
     */
    public void loadCurrentChapter(final LoadCallback callback) {
        // Cheap check on the calling thread so no task is queued when there is no current slot
        // chapter to load.
        if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null
                || ((GenuineDrawCache) drawCache).prevPage.chapter == null) {
            return;
        }
        // The rest runs on a pool thread because computing pages and rendering can be slow.
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                // Checked again because the slot can change between queuing the task and running
                // it.
                if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null
                        || ((GenuineDrawCache) drawCache).prevPage.chapter == null) {
                    return;
                }
                // The chapter in prevPage is the one getCurPageData reports as current.
                final Chapter chapter = ((GenuineDrawCache) drawCache).prevPage.chapter;
                // Continues only for a chapter whose infoType is -1; any other value returns
                // without calling the callback.
                if (chapter.infoType != -1) {
                    return;
                }
                List<PageData> curCache = genuineCacher.getPages(chapter);
                // Cached pages whose first page has an infoType other than -1 already hold other
                // data for this chapter, so loading stops before onStart.
                if (null != curCache && !curCache.isEmpty() && curCache.get(0).chapter.infoType != -1) {
                    return;
                }
                // onStart runs here on the pool thread, before any paging work.
                if (callback != null) {
                    callback.onStart();
                }
                // Computes and stores the pages only when none are cached; an existing list of -1
                // pages is reused as it is.
                if (null == curCache || curCache.isEmpty()) {
                    genuineCacher.cachePages(chapter.bookId, chapter, true);
                    curCache = genuineCacher.getPages(chapter);
                }
                ((GenuineDrawCache) drawCache).loadPages(curCache, new BitmapPageCache.SinglePageCallback<PageData>() {
                    @Override
                    public void onPageLoaded(final BitmapPageCache.CachedPage<PageData> data) {
                        // Checked again after rendering, because the cache may have received pages
                        // of another infoType while this page was being drawn.
                        List<PageData> curCache = genuineCacher.getPages(chapter);
                        if (null != curCache && !curCache.isEmpty() && curCache.get(0).chapter.infoType != -1) {
                            return;
                        }
                        // Slot changes and invalidation happen on the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                List<PageData> curCache = genuineCacher.getPages(chapter);
                                // Replaces the slot only if the cache still has no pages or -1
                                // pages, the slot chapter is still -1, and it belongs to the same
                                // bookId as the rendered page; otherwise the result is dropped and
                                // onFinish is not called.
                                if ((null == curCache || curCache.isEmpty() || curCache.get(0).chapter.infoType == -1)
                                        && data != null && data.page != null && data.page.chapter != null
                                        && drawCache != null && ((GenuineDrawCache) drawCache).prevPage != null
                                        && ((GenuineDrawCache) drawCache).prevPage.chapter != null
                                        && ((GenuineDrawCache) drawCache).prevPage.chapter.infoType == -1
                                        && data.page.chapter.bookId.equals(((GenuineDrawCache) drawCache).prevPage.chapter.bookId)) {
                                    ((GenuineDrawCache) drawCache).replaceCurrentPage(data);
                                    // While suspended the slot is still replaced, but no redraw is
                                    // requested.
                                    if (!suspended) {
                                        postInvalidate();
                                    }
                                    if (callback != null) {
                                        callback.onFinish();
                                    }
                                }
                            }
                        });
                    }
                }, ((ContentPaintSetter) readSetter).copy());
            }
        });
    }

    /**
     * Re-renders the current slot from pages already in the cache and never recomputes them,
     * unlike loadCurrentChapter.
     */
    @Override
    public void refreshCurrentPage() {
        // Returns early when there is no slot chapter, so nothing is queued.
        if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null
                || ((GenuineDrawCache) drawCache).prevPage.chapter == null) {
            return;
        }
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null
                        || ((GenuineDrawCache) drawCache).prevPage.chapter == null) {
                    return;
                }
                // A null list stops here, but an empty list still goes to loadPages.
                List<PageData> curCache = genuineCacher.getPages(((GenuineDrawCache) drawCache).prevPage.chapter);
                if (null == curCache) {
                    return;
                }
                ((GenuineDrawCache) drawCache).loadPages(curCache, new BitmapPageCache.SinglePageCallback<PageData>() {
                    @Override
                    public void onPageLoaded(final BitmapPageCache.CachedPage<PageData> data) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Matches on bookId only, so a rendered page replaces the slot
                                // even if its infoType differs from the slot's.
                                if (data != null && data.page != null && data.page.chapter != null
                                        && drawCache != null && ((GenuineDrawCache) drawCache).prevPage != null
                                        && ((GenuineDrawCache) drawCache).prevPage.chapter != null
                                        && data.page.chapter.bookId.equals(((GenuineDrawCache) drawCache).prevPage.chapter.bookId)) {
                                    ((GenuineDrawCache) drawCache).replaceCurrentPage(data);
                                    // While suspended the page is swapped in without a redraw.
                                    if (!suspended) {
                                        postInvalidate();
                                    }
                                }
                            }
                        });
                    }
                }, ((ContentPaintSetter) readSetter).copy());
            }
        });
    }

    /**
     * Same flow as refreshCurrentPage, but for the currentPage slot, which getPrePageData returns,
     * using loadPreviousPage and replacePrePage.
     */
    public void refreshPrePage() {
        if (drawCache == null || ((GenuineDrawCache) drawCache).currentPage == null
                || ((GenuineDrawCache) drawCache).currentPage.chapter == null) {
            return;
        }
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                if (drawCache == null || ((GenuineDrawCache) drawCache).currentPage == null
                        || ((GenuineDrawCache) drawCache).currentPage.chapter == null) {
                    return;
                }
                // Uses the page list of the slot's own chapter, which may differ from the chapter
                // in prevPage.
                List<PageData> preCache = genuineCacher.getPages(((GenuineDrawCache) drawCache).currentPage.chapter);
                if (null == preCache) {
                    return;
                }
                ((GenuineDrawCache) drawCache).loadPreviousPage(preCache, new BitmapPageCache.SinglePageCallback<PageData>() {
                    @Override
                    public void onPageLoaded(final BitmapPageCache.CachedPage<PageData> data) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the result when the slot has been emptied or now holds
                                // another bookId.
                                if (data != null && data.page != null && data.page.chapter != null
                                        && drawCache != null && ((GenuineDrawCache) drawCache).currentPage != null
                                        && ((GenuineDrawCache) drawCache).currentPage.chapter != null
                                        && data.page.chapter.bookId.equals(((GenuineDrawCache) drawCache).currentPage.chapter.bookId)) {
                                    ((GenuineDrawCache) drawCache).replacePrePage(data);
                                    if (!suspended) {
                                        postInvalidate();
                                    }
                                }
                            }
                        });
                    }
                }, ((ContentPaintSetter) readSetter).copy());
            }
        });
    }

    /**
     * Same flow for the nextPage slot, using loadNextPage and replaceNextPage.
     */
    public void refreshNextPage() {
        if (drawCache == null || ((GenuineDrawCache) drawCache).nextPage == null
                || ((GenuineDrawCache) drawCache).nextPage.chapter == null) {
            return;
        }
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                if (drawCache == null || ((GenuineDrawCache) drawCache).nextPage == null
                        || ((GenuineDrawCache) drawCache).nextPage.chapter == null) {
                    return;
                }
                // Pages come from the next slot's chapter; a null list returns without rendering.
                List<PageData> nextCache = genuineCacher.getPages(((GenuineDrawCache) drawCache).nextPage.chapter);
                if (null == nextCache) {
                    return;
                }
                ((GenuineDrawCache) drawCache).loadNextPage(nextCache, new BitmapPageCache.SinglePageCallback<PageData>() {
                    @Override
                    public void onPageLoaded(final BitmapPageCache.CachedPage<PageData> data) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Checks the bookId of the page against the nextPage slot at the
                                // moment the runnable runs, not when the load started.
                                if (data != null && data.page != null && data.page.chapter != null
                                        && drawCache != null && ((GenuineDrawCache) drawCache).nextPage != null
                                        && ((GenuineDrawCache) drawCache).nextPage.chapter != null
                                        && data.page.chapter.bookId.equals(((GenuineDrawCache) drawCache).nextPage.chapter.bookId)) {
                                    ((GenuineDrawCache) drawCache).replaceNextPage(data);
                                    if (!suspended) {
                                        postInvalidate();
                                    }
                                }
                            }
                        });
                    }
                }, ((ContentPaintSetter) readSetter).copy());
            }
        });
    }

    //外部重载当前页面布局的接口
    @Override
    public void updateCurrentPage() {
        // Re-lays out all three slots from the cached pages of the prevPage chapter, for example
        // after a style change, without recomputing the pages.
        if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null
                || ((GenuineDrawCache) drawCache).prevPage.chapter == null) {
            return;
        }
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null
                        || ((GenuineDrawCache) drawCache).prevPage.chapter == null) {
                    return;
                }
                // No cachePages call here: a chapter whose pages were never computed returns.
                List<PageData> curCache = genuineCacher.getPages(((GenuineDrawCache) drawCache).prevPage.chapter);
                if (curCache == null) {
                    return;
                }
                ((GenuineDrawCache) drawCache).reloadPages(curCache, new BitmapPageCache.TriplePageCallback<PageData>() {
                    @Override
                    public void onEntriesLoaded(final BitmapPageCache.CachedPage<PageData> current, final BitmapPageCache.CachedPage<PageData> prev, final BitmapPageCache.CachedPage<PageData> next) {
                        // First check on the loader thread, so nothing is posted when the slot has
                        // already moved to another bookId or infoType.
                        if (current != null && current.page != null && ((GenuineDrawCache) drawCache).prevPage != null
                                && current.page.chapter != null
                                && ((GenuineDrawCache) drawCache).prevPage.chapter != null
                                && current.page.chapter.bookId.equals(((GenuineDrawCache) drawCache).prevPage.chapter.bookId)
                                && current.page.chapter.infoType == ((GenuineDrawCache) drawCache).prevPage.chapter.infoType) {
                            // Posting moves setEntries onto the main looper, where drawing reads
                            // the slots.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Repeats the same bookId and infoType test, because the slot
                                    // may change again before the post runs.
                                    if (current.page != null && ((GenuineDrawCache) drawCache).prevPage != null
                                            && current.page.chapter != null
                                            && ((GenuineDrawCache) drawCache).prevPage.chapter != null
                                            && current.page.chapter.bookId.equals(((GenuineDrawCache) drawCache).prevPage.chapter.bookId)
                                            && current.page.chapter.infoType == ((GenuineDrawCache) drawCache).prevPage.chapter.infoType) {
                                        ((GenuineDrawCache) drawCache).setEntries(current, prev, next);
                                        // Entries are set even while suspended; only the redraw is
                                        // skipped.
                                        if (!suspended) {
                                            postInvalidate();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, ((ContentPaintSetter) readSetter).copy());
            }
        });
    }

    @Override
    public void reloadCurrentChapter(@NonNull final ReloadCallback callback, final boolean clearLargeCache) {
        // Reads the volatile field once, so the background thread works on the chapter current at
        // call time even if curChapter changes later.
        final Chapter chapter = curChapter;
        if (chapter == null) {
            return;
        }
        // Runs on its own new thread rather than the pool used by the other loaders.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取快照
                final ContentPaintSetter s = ((ContentPaintSetter) readSetter).copy();
                // Serialises clear, prepare and recompute, so one reload cannot clear pages
                // another reload has just computed.
                lock.lock();
                try {
                    // Clearing first forces cachePages below to recompute with the paint that
                    // prepareChapter sets now; clearLargeCache is passed through as the second
                    // flag.
                    genuineCacher.clearCaches(true, clearLargeCache);
                    // Prepares again, because the paint or content may have changed since the
                    // chapter was first accepted.
                    prepareChapter(chapter);
                    genuineCacher.cachePages(chapter.bookId, chapter, true);
                    List<PageData> curCache = genuineCacher.getPages(chapter);
                    if (null == curCache) {
                        // Returning inside try still reaches finally, so the lock is released.
                        return;
                    }
                    //这里要用拷贝
                    ArrayList<PageData> temp = new ArrayList<>(curCache);
                    ((GenuineDrawCache) drawCache).loadPages(temp, new BitmapPageCache.TriplePageCallback<PageData>() {
                        @Override
                        public void onEntriesLoaded(final BitmapPageCache.CachedPage<PageData> current, final BitmapPageCache.CachedPage<PageData> prev, final BitmapPageCache.CachedPage<PageData> next) {
                            // Drops the result when the prevPage slot has gone or holds another
                            // bookId; infoType is not compared here.
                            if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null || current == null || current.page == null
                                    || current.page.chapter == null || ((GenuineDrawCache) drawCache).prevPage.chapter == null
                                    || !current.page.chapter.bookId.equals(((GenuineDrawCache) drawCache).prevPage.chapter.bookId)) {
                                return;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ((GenuineDrawCache) drawCache).setEntries(current, prev, next);
                                    // Only onStart is called, after the entries are set on the
                                    // main thread.
                                    if (callback != null) {
                                        callback.onStart();
                                    }
                                }
                            });
                        }
                    }, s);
                } finally {
                    // Released on every path, including the early return and any exception.
                    lock.unlock();
                }
            }
        }).start();
    }

    /**
     * Adds nothing to the base handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Makes the chapter current and lays out its pages around pagePos in the background; returns
     * true on every path, including when the chapter is refused.
     */
    public boolean initChapter(final Chapter chapter, final int pagePos, final LoadCallback callback) {
        // Called before any infoType comparison, so the guards below see the value after this
        // call.
        chapter.shareType();
        // Keeps a current chapter of infoType 0 against any other infoType of the same book; for
        // example current 0 and new 2 return here without loading.
        if (curChapter != null && chapter.bookId.equals(curChapter.bookId)
                && curChapter.infoType != chapter.infoType && curChapter.infoType == 0) {
            return true;
        }
        // Also refuses a lower infoType of the same book when neither value is 0 and the current
        // one is not 1; for example current 3 and new 2 are refused, while current 1 and new 2
        // load.
        if (curChapter != null && chapter.bookId.equals(curChapter.bookId) && curChapter.infoType > chapter.infoType
                && curChapter.infoType != 0 && chapter.infoType != 0
                && curChapter.infoType != 1
                ) {
            return true;
        }
        // Runs on the calling thread before curChapter changes, so paint and byte buffer are ready
        // before the pool task reads them.
        prepareChapter(chapter);

        curChapter = chapter;

        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                // Start time for the compute-time log below.
                long calculate = System.currentTimeMillis();
                if (callback != null) {
                    callback.onStart();
                }
                List<PageData> pageDatas = genuineCacher.getPages(chapter);
                // Recomputes when nothing is cached or the cached pages carry another infoType;
                // for example pages cached as 1 for a chapter now offered as 2 are rebuilt.
                if (null == pageDatas || pageDatas.isEmpty() || pageDatas.get(0).chapter.infoType != chapter.infoType) {
                    genuineCacher.cachePages(chapter.bookId, chapter, true);
                    pageDatas = genuineCacher.getPages(chapter);
                }
                // Time after paging and before rendering; used for both logs below.
                final long handler = System.currentTimeMillis();
                ((GenuineDrawCache) drawCache).loadPagesAt(pageDatas, pagePos, new BitmapPageCache.TriplePageCallback<PageData>() {
                            @Override
                            public void onEntriesLoaded(final BitmapPageCache.CachedPage<PageData> curCache,
                                                        final BitmapPageCache.CachedPage<PageData> prev,
                                                        final BitmapPageCache.CachedPage<PageData> next) {
                                // Reads the volatile field once so the null check and the bookId
                                // comparison see the same chapter.
                                final Chapter current = curChapter;
                                // Posts only when no chapter is current or the rendered page
                                // belongs to the current book.
                                if (curCache != null && (current == null || curCache.page.chapter.bookId.equals(current.bookId))) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 只在当前章节未被更完整的数据替换时刷新
                                            if ((curChapter == null
                                                    || !chapter.bookId.equals(curChapter.bookId)
                                                    || curChapter.infoType == chapter.infoType
                                                    || curChapter.infoType != 0)
                                                    && (curChapter == null
                                                    || !chapter.bookId.equals(curChapter.bookId)
                                                    || curChapter.infoType <= chapter.infoType
                                                    || curChapter.infoType == 0
                                                    || chapter.infoType == 0)) {
                                                // Start time for the main-thread handling log.
                                                long call = System.currentTimeMillis();
                                                DebugLog.error(TAG, "initChapter#curCache.infotype：" + curCache.page.chapter.infoType
                                                        + "  curCache.linedata：" + (curCache.page.lines != null && !curCache.page.lines.isEmpty() ? curCache.page.lines.get(0) : "null"));
                                                DebugLog.info(TAG, "initChapter#handle耗时：" + (call - handler));
                                                ((GenuineDrawCache) drawCache).setEntries(curCache, prev, next);
                                                // Stops any running page-turn animation after the
                                                // new entries are set, so it does not keep drawing
                                                // old slots.
                                                pageDelegate.abortAnimation();
                                                if (callback != null) {
                                                    callback.onFinish();
                                                }
                                                DebugLog.info(TAG, "initChapter#initpage耗时：" + (System.currentTimeMillis() - call));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        , ((ContentPaintSetter) readSetter).copy());
                // Runs as soon as loadPagesAt returns, and logs only the time from onStart to the
                // end of paging.
                DebugLog.info(TAG, "initChapter#计算耗时：" + (handler - calculate));
            }
        });
        return true;
    }

    /**
     * Same acceptance rules and paging as initChapter, but the main thread lays out the pages
     * synchronously, with readSetter itself rather than a copy.
     */
    public boolean handRefreshByNewChapter(final @RedrawType int redrawType, final Chapter chapter, final LoadCallback callback) {
        chapter.shareType();
        // Logs the request before the guards, so refused chapters are logged too.
        DebugLog.info(TAG, "handRefreshByNewChapter##redrawType=" + redrawType + "##chapter=" + chapter.getTitle() + "   infotype=" + chapter.infoType);
        // Same rule as initChapter: a current chapter of infoType 0 in the same book is never
        // replaced here.
        if (curChapter != null && chapter.bookId.equals(curChapter.bookId)
                && curChapter.infoType != chapter.infoType && curChapter.infoType == 0) {
            return true;
        }
        // Same refusal of a lower, non-zero infoType when the current one is not 1.
        if (curChapter != null && chapter.bookId.equals(curChapter.bookId) && curChapter.infoType > chapter.infoType
                && curChapter.infoType != 0 && chapter.infoType != 0
                && curChapter.infoType != 1
                ) {
            return true;
        }
        // Prepared before curChapter is set, as in initChapter.
        prepareChapter(chapter);

        curChapter = chapter;

        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                // onStart runs on the pool thread before paging.
                if (callback != null) {
                    callback.onStart();
                }
                List<PageData> pageDatas = genuineCacher.getPages(chapter);
                // Rebuilds pages that are missing, empty or cached with another infoType.
                if (null == pageDatas || pageDatas.isEmpty() || pageDatas.get(0).chapter.infoType != chapter.infoType) {
                    genuineCacher.cachePages(chapter.bookId, chapter, true);
                    pageDatas = genuineCacher.getPages(chapter);
                }
                // Effectively final copy so the posted runnable can use it.
                final List<PageData> finalPageDatas = pageDatas;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The inverse of the two refusal rules, tested against curChapter as it is
                        // when the runnable runs, so a chapter accepted in between can block this
                        // layout and its onFinish.
                        if ((curChapter == null
                                || !chapter.bookId.equals(curChapter.bookId)
                                || curChapter.infoType == chapter.infoType
                                || curChapter.infoType != 0)
                                && (curChapter == null
                                || !chapter.bookId.equals(curChapter.bookId)
                                || curChapter.infoType <= chapter.infoType
                                || curChapter.infoType == 0
                                || chapter.infoType == 0)) {
                            // NEXT_PAGE passes chapter.index + 1 to reloadPagesAt. PREV_PAGE
                            // passes chapter.index - 1 to loadPagesAt. For example, index 5
                            // gives 6 or 4. Any other redrawType lays out nothing but still calls
                            // onFinish.
                            if (redrawType == RedrawType.NEXT_PAGE) {
                                ((GenuineDrawCache) drawCache).reloadPagesAt(finalPageDatas, chapter.index + 1, (PaintProvider) readSetter);
                            } else if (redrawType == RedrawType.PREV_PAGE) {
                                ((GenuineDrawCache) drawCache).loadPagesAt(finalPageDatas, chapter.index - 1, (PaintProvider) readSetter);
                            }
                            // Runs after either layout call, and also when redrawType is neither
                            // value.
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Pages a chapter in the background without changing curChapter or any slot; the false flag
     * differs from the true passed by the loaders above.
     */
    public void cacheChapter(final Chapter chapter) {
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_REPORT).execute(new Runnable() {
            @Override
            public void run() {
                // Prepared on the pool thread, unlike initChapter, which prepares on the caller.
                prepareChapter(chapter);
                genuineCacher.cachePages(chapter.bookId, chapter, false);
            }
        });
    }

    /**
     * Must run before cachePages for a chapter, because it sets the paint and byte buffer that the
     * pages are computed from.
     */
    private void prepareChapter(Chapter chapter) {
        //创建画笔
        chapter.paint = chapter.type != 0 ? ((ContentPaintSetter) readSetter).getUnboughtTextPaint() : readSetter.getTextPaint();
        //创建byteBuffer
        try {
            // Uses the same charset name that buildTextParser gives setCharset, so byte offsets
            // computed by the parser match this buffer.
            chapter.byteBuffer = ByteBuffer.wrap(chapter.content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected;
            // if it did run, byteBuffer would keep its old value.
            DebugLog.printStackTraceIfDebug(e);
        }
    }

    /**
     * Brings curChapter in line with the chapter shown in the prevPage slot, then lets the base
     * class continue.
     */
    @Override
    public void syncCurrentChapter(boolean start2CalcEntry) {
        // No draw cache or no slot means no chapter is current.
        if (drawCache == null || ((GenuineDrawCache) drawCache).prevPage == null) {
            curChapter = null;
        } else {
            Chapter curViewChapter = ((GenuineDrawCache) drawCache).prevPage.chapter;
            // The two empty branches keep curChapter under the same refusal rules that initChapter
            // uses; for example a current infoType 0 stays current even when the slot shows
            // infoType 2.
            if (curChapter != null && curViewChapter.bookId.equals(curChapter.bookId)
                    && curChapter.infoType != curViewChapter.infoType && curChapter.infoType == 0) {
            } else if (curChapter != null && curViewChapter.bookId.equals(curChapter.bookId) && curChapter.infoType > curViewChapter.infoType
                    && curChapter.infoType != 0 && curViewChapter.infoType != 0
                    && curChapter.infoType != 1) {
            } else {
                // In every other case the shown chapter becomes current, including a different
                // bookId.
                curChapter = curViewChapter;
            }
        }
        // Called after curChapter is updated, on every path.
        super.syncCurrentChapter(start2CalcEntry);
    }

    @Override
    public GenuineBookReadView getReadView() {
        return this;
    }

    @Override
    public PageData getCurPageData() {
        // The prevPage slot is what this view reports as the current page.
        return drawCache == null ? null : ((GenuineDrawCache) drawCache).prevPage;
    }

    @Override
    public PageData getPrePageData() {
        // Returns the currentPage slot, the one refreshPrePage fills.
        return ((GenuineDrawCache) drawCache).currentPage;
    }

    @Override
    public PageData getNextPageData() {
        // Returns the nextPage slot, the one refreshNextPage fills.
        return ((GenuineDrawCache) drawCache).nextPage;
    }

    @Override
    public PageStyleSetter getReadSetter() {
        return (PageStyleSetter) readSetter;
    }

    public GenuineDrawCache getDrawCache() {
        return (GenuineDrawCache) drawCache;
    }

    public PageCache getGenuineCacher() {
        return genuineCacher;
    }

    public PaintProvider getReader() {
        return (PaintProvider) readSetter;
    }

    public TextPageDelegate getTurnAdapter() {
        return turnAdapter;
    }

    /**
     * Links a catalog entry to its load state, and is the element type of the list bound in
     * setChapters.
     */
    public static class ChapterItem<Catalog extends ChapterInfo> {
        public boolean loaded = false;         //该章节是否已经加载过
        public int position = -1;              //加载后的所在具体的下标位置
        @NonNull
        public Catalog catalog;
    }

    /**
     * In loadCurrentChapter, initChapter and handRefreshByNewChapter, onStart runs on a pool
     * thread and onFinish on the main looper, so implementations touching views should do so in
     * onFinish.
     */
    public abstract static class LoadCallback {
        private final Chapter chapter;

        public LoadCallback(Chapter curChapter) {
            this.chapter = curChapter;
        }

        public abstract void onStart();

        public abstract void onFinish();
    }

    /**
     * When the delegate allows page turns, readiness is the scrolling flag of its animation, which
     * is cast to VerticalScrollPageTurner; otherwise the base class decides.
     */
    @Override
    public boolean isPageReady() {
        if (pageDelegate.canPageTurn()) {
            VerticalScrollPageTurner turner = (VerticalScrollPageTurner) pageDelegate.getPageAnimation();
            return turner.scrolling;
        }
        return super.isPageReady();
    }
}
