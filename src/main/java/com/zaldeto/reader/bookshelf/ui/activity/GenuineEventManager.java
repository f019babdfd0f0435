/*
 * Drives the paid-book reading screen. GenuineReadPresenter fetches the reading record and the
 * chapter catalogue, and this class reports each answer back. Only once both have answered, each
 * either with data or with an error, does it pick the starting chapter. Every chapter result is
 * then turned into a Chapter and handed to GenuineBookReadView through GenuineViewManager. A
 * numeric key chooses whether the view starts the chapter afresh, refreshes a placeholder or
 * ignores the result. The current position lives in currentInfo and is written back into the
 * NovelRecord, which BookshelfManager stores on a background thread.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView.ChapterItem;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView.LoadCallback;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.page.PageItem;
import com.zaldeto.baselib.widget.readview.model.PageState;
import com.zaldeto.baselib.widget.readview.paging.ProgressCalculator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.chapter.item.GenuineBookmark;
import com.zaldeto.reader.bookshelf.presenter.BookmarkBasePresenter;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.presenter.ChapterPaymentView;
import com.zaldeto.reader.bookshelf.presenter.GenuineReadPresenter;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscount;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountConfig;
import com.zaldeto.reader.bookshelf.mapping.BookTicket;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.FooterConfigItem;
import com.zaldeto.reader.bookshelf.mapping.UnbuyChapterV102;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.social.AvatarListData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenuineEventManager extends ReadController<GenuineReadActivity, GenuineBookmark> implements ChapterPaymentView {

    /**
     * Public empty string; CurrentInfo.toString puts it between packageIndex and the chapter id.
     */
    public static final String EMPTY = "";
    /**
     * Content of placeholder chapters, id of the lone entry in the empty catalogue, and chapter id
     * of a blank position.
     */
    private static final String EMPTY_TEXT = "";
    private static final String TAG = "GenuineEventManager";
    private final String coverUrl;
    /**
     * Header data for the read view, pushed through setPageState. The cover and avatar arrive
     * later from image loads, and each arrival pushes this object again.
     */
    public PageState readInfo = new PageState();
    /**
     * Catalogue on display. Every lookup by id builds a ChapterCatalog from that id and searches
     * with indexOf.
     */
    public List<ChapterCatalog> chapters;
    /**
     * Newest catalogue from the presenter. It becomes chapters only in tryLoadChapter, or in
     * applyChapters once a record has loaded without error.
     */
    public List<ChapterCatalog> refreshedChapters;
    public NovelRecord record;
    public GenuineReadPresenter dataLoader;
    /**
     * State of the auto-buy box. showRecord and the auto-buy callbacks derive it from
     * record.isVisible() or isAutoOrder(), and toggleAutoBuy flips it.
     */
    public boolean autoPayEnabled = true;
    /**
     * Chapter the reader is on. rebuildChapter compares each result's chapterId with it to decide
     * whether to show the result or drop it.
     */
    public CurrentInfo currentInfo = new CurrentInfo();
    /**
     * Set on success and on failure alike. Whichever of record and catalogue answers second sees
     * the other flag already true and calls tryLoadChapter.
     */
    public boolean recordLoaded = false;
    public boolean catalogLoaded = false;
    public String recordError;
    public String catalogError;
    /**
     * null until tryLoadChapter runs, then true on success and false on error. refreshRecord and
     * onPause act only when it is true.
     */
    public Boolean pendingPayState = null;
    /** null while the catalogue loads, true when loading it failed, false once it is shown. */
    public Boolean catalogLoadFailed = null;
    /** Supplies the count shown at the foot of a chapter's last page. */
    public PageItem.CountProvider footerSource;
    public BatchPayDiscount batchPayDiscount;
    public List<BatchPayDiscountConfig> batchPayConfigs;
    private GenuineReadActivity activity;
    private GenuineViewManager viewManager;
    /**
     * Stay -1 until a load fails; tryLoadChapter hands them to viewManager with the matching
     * message.
     */
    private int recordErrorCode = -1;
    private int catalogErrorCode = -1;
    /**
     * Set when the saved chapter index lies past the catalogue, so the catalogue is fetched again
     * at most once before the index is clamped.
     */
    private boolean endReached = false;
    /**
     * Items handed to the view: a header at position 0, then one item per chapter.
     */
    private List<GenuineBookReadView.ChapterItem<ChapterCatalog>> pageItems;
    /**
     * 0 until buildPageItems sets it to 1. packageIndex = index + chapterOffset maps a chapter
     * index to its slot in pageItems; for example, chapter 4 sits at slot 5.
     */
    private int chapterOffset = 0;

    /**
     * The presenter gets this object as its view. The book's id, name and author are copied into
     * readInfo before the cover load starts, so the first setPageState already carries them.
     */
    public GenuineEventManager(GenuineReadActivity activity, GenuineViewManager viewManager, BookDetailSource detailSource) {
        super(activity);
        this.activity = activity;
        this.viewManager = viewManager;
        dataLoader = new GenuineReadPresenter(this, activity.getBookId(), activity.bookName, detailSource);
        readInfo.bookId = activity.getBookId();
        readInfo.bookName = activity.bookName;
        readInfo.authorName = activity.getAuthorName();
        coverUrl = activity.getCoverUrl();
        initCover();
    }

    GenuineReadPresenter getDataLoader() {
        return dataLoader;
    }

    @Override
    BookmarkBasePresenter getPresenter() {
        return getDataLoader();
    }


    /**
     * Clears pendingPayState so onPause and refreshRecord stay idle until the new answers arrive.
     * Then it asks for the theme, the record, the ticket info and the catalogue; the catalogue
     * call passes fromStart false, includeVolume true and showLoading false.
     */
    public void reloadData() {
        pendingPayState = null;
        dataLoader.refreshTheme();
        dataLoader.loadRecord();
        dataLoader.loadTicketInfo();
        loadChapters(false, true, false);
    }


    /**
     * Takes the presenter's record only after tryLoadChapter has succeeded.
     */
    public void refreshRecord() {
        if (pendingPayState != null && pendingPayState) {
            record = dataLoader.getRecord();
        }
    }


    /**
     * If a page is already on screen and a catalogue exists, the current chapter is requested
     * again; otherwise the loading view is shown. resetState then clears the load flags, which is
     * why both the record and the catalogue must answer again after every resume. currentInfo is
     * kept.
     */
    public void onResume() {
        viewManager.loadFailed = false;
        if (viewManager.getBookReadView().getCurPageData() != null && chapters != null) {
            showChapterIndexState();
        } else {
            viewManager.showLoading();
        }
        resetState();
        reloadData();
    }

    /**
     * Saves the position only when the last load succeeded, so a failed load never overwrites the
     * stored place.
     */
    public void onPause() {
        if (pendingPayState != null && pendingPayState) {
            saveRecordQuietly();
        }
    }


    public void loadChapters(boolean fromStart, boolean includeVolume, boolean showLoading) {
        dataLoader.loadCatalog(fromStart, includeVolume, showLoading);
    }

    /**
     * With no URL, the default cover is set at once. Otherwise Glide loads the image with a
     * placeholder, and the callback ignores a finishing activity and pushes readInfo again so the
     * header shows the new cover.
     */
    private void initCover() {
        readInfo.coverUrl = coverUrl;
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(coverUrl)
                    .setPlaceholder(R.mipmap.loading_img_book)
                    .setErrorResId(R.mipmap.loading_img_book)
                    .build();
            ImageLoader.getInstance().loadImageToTarget(ZaldeToApplication.getContext(), imageRequest, new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    readInfo.cover = bitmap;
                    if (viewManager.getBookReadView() != null) {
                        viewManager.getBookReadView().getReadSetter().setPageState(readInfo);
                    }
                }
            });
        } else {
            readInfo.cover = ContextCompat.getDrawable(activity, R.mipmap.global_default_book_cover);
        }
    }

    /**
     * Clears both load flags and errors so tryLoadChapter waits for fresh answers. currentInfo,
     * chapters and record are left as they are.
     */
    public void resetState() {
        recordLoaded = false;
        recordErrorCode = -1;
        recordError = null;
        catalogLoaded = false;
        catalogErrorCode = -1;
        catalogError = null;
        pendingPayState = null;
    }


    @Override
    public void showRecord(NovelRecord record) {
        // Answers that arrive after the activity has started finishing are ignored.
        if (activity.isFinishing()) {
            return;
        }
        this.record = record;
        autoPayEnabled = record.isVisible() || record.isAutoOrder();
        // Book name and author are reconciled both ways: an empty value on either side is filled
        // from the other, and when both are set the intent's value wins.
        if (TextUtils.isEmpty(readInfo.bookName)) {
            readInfo.bookName = record.getBookName();
        } else if (TextUtils.isEmpty(record.getBookName())) {
            record.setBookName(readInfo.bookName);
        }
        if (TextUtils.isEmpty(readInfo.authorName)) {
            readInfo.authorName = record.getAuthorName();
        } else if (TextUtils.isEmpty(record.getAuthorName())) {
            record.setAuthorName(readInfo.authorName);
        }
        readInfo.avatarUrl = record.getProfilePhoto();
        // The round avatar loads asynchronously. readInfo is pushed once now without it and again
        // in the callback when the image is ready.
        ImageRequest imageRequest = new ImageRequest.Builder()
                .setSource(record.getProfilePhoto())
                .setPlaceholder(R.mipmap.global_list_avatar)
                .setErrorResId(R.mipmap.global_list_avatar)
                .build();
        ImageLoader.getInstance().loadCircleImageToTarget(ZaldeToApplication.getContext(), imageRequest, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (activity.isFinishing()) {
                    return;
                }
                readInfo.avatar = bitmap;
                if (viewManager.getBookReadView() != null) {
                    viewManager.getBookReadView().getReadSetter().setPageState(readInfo);
                }
            }
        });
        if (viewManager.getBookReadView() != null) {
            viewManager.getBookReadView().getReadSetter().setPageState(readInfo);
        }
        // Marks the record as answered. If the catalogue answered first, this call is the one that
        // opens the starting chapter.
        recordLoaded = true;
        if (catalogLoaded) {
            tryLoadChapter();
        }
    }


    @Override
    public void onRecordLoadFailed(int errorCode, String message) {
        if (activity.isFinishing()) {
            return;
        }
        // A failure still counts as an answer, so tryLoadChapter can report recordError once the
        // catalogue has also answered.
        recordLoaded = true;
        recordError = message;
        recordErrorCode = errorCode;
        if (catalogLoaded) {
            tryLoadChapter();
        }
    }


    @Override
    public void onCatalogLoaded(List<ChapterCatalog> chapters) {
        // An empty or null catalogue shows a toast and finishes the activity 1000 ms later,
        // through a Handler on the calling thread's looper. tryLoadChapter is not reached in that
        // case, and refreshedChapters keeps its old value.
        catalogLoaded = true;
        if (chapters == null || chapters.isEmpty()) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.tv_bookread_off_the_shelf);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 1000);
        } else {
            refreshedChapters = chapters;
            if (recordLoaded) {
                tryLoadChapter();
            }
        }
    }


    @Override
    public void onCatalogLoadFailed(int errorCode, String message) {
        // Records the error. If the record has already answered, tryLoadChapter reports this
        // catalogue error unless a record error takes precedence.
        catalogLoaded = true;
        catalogError = message;
        catalogErrorCode = errorCode;
        if (recordLoaded) {
            tryLoadChapter();
        }
    }

    private void tryLoadChapter() {
        // A record error takes precedence over a catalogue error. Only the record error sets
        // catalogLoadFailed to true.
        if (!TextUtils.isEmpty(recordError)) {
            pendingPayState = false;
            catalogLoadFailed = true;
            viewManager.onChapterLoadFailed(recordErrorCode, recordError);
        } else if (!TextUtils.isEmpty(catalogError)) {
            pendingPayState = false;
            viewManager.onChapterLoadFailed(catalogErrorCode, catalogError);
        } else {
            pendingPayState = true;
            catalogLoadFailed = false;
            // Success path: the page items are built, which also sets chapterOffset to 1, before
            // the new catalogue becomes chapters.
            pageItems = buildPageItems(refreshedChapters);
            chapters = refreshedChapters;
            CurrentInfo curInfo = new CurrentInfo();
            int chapterIdx;
            if (activity.getChapterIndex() >= 0) {
                // A chapter index passed in by the activity is clamped to the last chapter. With
                // 50 chapters, 80 becomes 49 and packageIndex 50. record.setEnabled(false) then
                // sends the code below down the key 0 branch.
                curInfo.index = activity.getChapterIndex() >= chapters.size() ? chapters.size() - 1 : activity.getChapterIndex();
                curInfo.packageIndex = curInfo.index + chapterOffset;
                curInfo.offset = 0;
                curInfo.chapterId = chapters.get(curInfo.index).id;
                record.setEnabled(false);
            } else {
                // With no index from the activity, the saved index is used, moved one chapter
                // ahead when the record is hidden and has new content. Saved 9 with new content
                // gives 10.
                chapterIdx = record.getChapterIndex();
                if (record != null && record.isHidden() && record.isHasNew()) {
                    chapterIdx++;
                }

                // An index past the catalogue fetches the catalogue from the start once and
                // returns without opening anything. If the index is still out of range on the next
                // pass, it is clamped to the last chapter and the guard resets. With 10 chapters,
                // 10 first triggers the fetch and then becomes 9.
                if (chapterIdx >= chapters.size()) {
                    if (!endReached) {
                        endReached = true;
                        dataLoader.loadCatalog(true, true, false);
                        return;
                    }
                    chapterIdx = chapters.size() - 1;
                    endReached = false;
                }
                // A chapter reached by moving ahead opens at offset 0; otherwise the saved offset
                // in that chapter is restored.
                if (record != null && record.isHidden() && record.isHasNew()) {
                    curInfo.index = chapterIdx;
                    curInfo.packageIndex = curInfo.index + chapterOffset;
                    curInfo.offset = 0;
                    curInfo.chapterId = chapters.get(chapterIdx).id;
                } else if (record != null) {
                    ChapterCatalog catalog = chapters.get(chapterIdx);
                    curInfo.index = chapterIdx;
                    curInfo.packageIndex = curInfo.index + chapterOffset;
                    curInfo.offset = record.getLatestReadOffset();
                    curInfo.chapterId = catalog.id;
                }
            }
            // If the record is enabled, the chapter is read with key 2 and currentInfo becomes the
            // blank position (index -1). Otherwise it is read with key 0, and rebuildChapter
            // starts only the chapter whose id matches currentInfo.
            if (record != null && record.isEnabled()) {
                dataLoader.readChapter(curInfo.chapterId, 2);
                currentInfo = newCurrentInfo();
            } else {
                dataLoader.readChapter(curInfo.chapterId, 0);
                currentInfo = curInfo;
            }
            // The chosen position is saved before the view gets the new catalogue; notifyAlways is
            // false here.
            saveRecordQuietly();
            viewManager.updateReadData(chapters, pageItems, false);
        }
    }


    /**
     * indexOf yields -1 or a valid index, so only the lower bound matters. The chapter restarts at
     * offset 0, a placeholder is requested at once with key 6, and the presenter read follows 200
     * ms later. The read is not checked against a later change of chapter.
     */
    public void showChapterIndexState() {
        int chapterIdx = chapters.indexOf(new ChapterCatalog(currentInfo.chapterId));

        if (chapterIdx >= 0 && chapterIdx < chapters.size()) {
            currentInfo.index = chapterIdx;
            currentInfo.packageIndex = currentInfo.index + chapterOffset;
            currentInfo.offset = 0;

            saveRecordQuietly();
            requestChapter(currentInfo.chapterId, 6);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataLoader.readChapter(currentInfo.chapterId, 6);
                }
            }, 200);
        }
    }


    /**
     * Ignored after the activity has finished. The catalogue is applied without forcing the view
     * to notify.
     */
    @Override
    public void onCatalogUpdated(List<ChapterCatalog> chapters) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        applyChapters(chapters, false);
        this.refreshedChapters = chapters;
    }

    /**
     * The displayed catalogue is replaced only after a record has loaded without error. Before
     * that, the list waits in refreshedChapters for tryLoadChapter. pageItems is rebuilt so that
     * packageIndex stays in step with the new list.
     */
    private void applyChapters(List<ChapterCatalog> chapters, boolean notifyAlways) {
        if (recordLoaded && TextUtils.isEmpty(recordError) && record != null) {
            pageItems = buildPageItems(chapters);
            this.chapters = chapters;
            viewManager.updateReadData(this.chapters, pageItems, notifyAlways);
        }
        refreshedChapters = chapters;
    }


    /**
     * Same as onCatalogUpdated, but forces the view to notify and shows a success toast.
     */
    @Override
    public void onCatalogRefreshed(List<ChapterCatalog> chapters) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        applyChapters(chapters, true);
        ToastUtils.showToast(activity, R.string.tip_bookread_catalog_refresh_succeed);
    }


    @Override
    public void showChapterListFailure(int errorCode, String message) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        viewManager.onChapterListFailed(message);
        ToastUtils.showToast(activity, message);
    }


    /**
     * Replaces the record reference only; nothing is stored until persistRecord runs.
     */
    @Override
    public void saveRecord(NovelRecord record) {
        this.record = record;
    }


    /**
     * Builds a placeholder chapter with type -1 and empty content while the real content loads.
     * Nothing happens without a page on screen or when the id is not in the catalogue.
     */
    public void requestChapter(String chapterId, int key) {
        if (chapterId == null) {
            return;
        }
        GenuineBookReadView bookReadView = viewManager.getBookReadView();
        if (bookReadView == null) {
            return;
        }
        PageData curPageData = bookReadView.getCurPageData();
        if (curPageData == null || curPageData.chapter == null) {
            return;
        }
        int idx = chapters.indexOf(new ChapterCatalog(chapterId));
        if (idx < 0) {
            return;
        }

        final ChapterCatalog catalog = chapters.get(idx);
        final Chapter pageChapter = new Chapter();

        // Type -1 marks a placeholder. The refresh branches for keys 1 and 2 look for it on
        // screen, and rebuildChapter's finish handler skips pages that still carry it.
        pageChapter.type = -1;
        pageChapter.index = idx;
        pageChapter.packageIndex = idx + chapterOffset;
        pageChapter.chapterId = catalog.id;
        // the engine keeps a chapter's pages under its bookId key
        pageChapter.bookId = pageChapter.chapterId;
        pageChapter.price = catalog.price;
        pageChapter.priceUnit = -1;
        pageChapter.chargeType = catalog.chargeType;
        pageChapter.name = catalog.getName();
        pageChapter.content = EMPTY_TEXT;
        // Only key 1 makes the placeholder non-purchasable.
        pageChapter.purchasable = key != 1;
        // Called with anim false, so the view is set up immediately rather than posted. The finish
        // callback shows loading only if this chapter is still current.
        rebuildChapter(key, idx, 0, pageChapter, false, new LoadCallback(pageChapter) {
            @Override
            public void onStart() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
            }

            @Override
            public void onFinish() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                if (pageChapter.chapterId.equals(currentInfo.chapterId)) {
                    viewManager.showLoading();
                    viewManager.getBookReadView().invalidate();
                }
            }
        });
    }


    /**
     * Clears the reader's caches and closes the batch-buy dialog before redrawing the chapter with
     * key 3. Key 3 redraws only the current chapter and starts it at offset 0.
     */
    @Override
    public void markChapterRead(final ChapterV102 chapter) {
        viewManager.getBookReadView().getGenuineCacher().clearCaches(false, true);
        viewManager.dismissBatchBuy();
        updateChapterLevel(chapter, 3, 0);
    }


    /**
     * While the record is enabled and no page is on screen yet, the call retries itself every 300
     * ms until a page appears or the activity finishes. Then it falls through to
     * updateChapterLevel at offset 0.
     */
    @Override
    public void updateChapterPrice(final ChapterV102 chapter, final int key) {
        if (record != null && record.isEnabled() && viewManager.getBookReadView().getCurPageData() == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtils.isActivityFinished(activity)) {
                        updateChapterPrice(chapter, key);
                    }
                }
            }, 300);
        } else {
            updateChapterLevel(chapter, key, 0);
        }
    }


    @Override
    public void updateChapterLevel(final ChapterV102 chapter, int key, @IntRange(from = 0) final int offsetInChapter) {
        int idx = chapters.indexOf(new ChapterCatalog(chapter.id));
        if (idx >= 0 && idx < chapters.size()) {
            final ChapterCatalog catalog = chapters.get(idx);
            final Chapter pageChapter = new Chapter();
            // Type 0 is a chapter with content; the text comes from decodeContent on the server
            // chapter.
            pageChapter.type = 0;
            pageChapter.index = idx;
            pageChapter.packageIndex = idx + chapterOffset;
            pageChapter.chapterId = catalog.id;
            // the engine keeps a chapter's pages under its bookId key
            pageChapter.bookId = pageChapter.chapterId;
            pageChapter.price = catalog.price;
            pageChapter.priceUnit = -1;
            pageChapter.chargeType = catalog.chargeType;
            pageChapter.name = catalog.getName();
            pageChapter.content = chapter.decodeContent();
            pageChapter.remark = chapter.remark;
            rebuildChapter(key, idx, offsetInChapter, pageChapter);
        }
    }


    /**
     * Type 3 builds a chapter that is not yet bought. Its price, price unit, charge type and
     * display text come from the server object, not from the catalogue entry.
     */
    @Override
    public void showUnbuyChapterAt(final UnbuyChapterV102 chapter, int key) {
        int idx = chapters.indexOf(new ChapterCatalog(chapter.id));
        if (idx >= 0 && idx < chapters.size()) {
            ChapterCatalog catalog = chapters.get(idx);
            Chapter pageChapter = new Chapter();
            pageChapter.type = 3;
            pageChapter.index = idx;
            pageChapter.packageIndex = idx + chapterOffset;
            pageChapter.chapterId = catalog.id;
            // the engine keeps a chapter's pages under its bookId key
            pageChapter.bookId = pageChapter.chapterId;
            pageChapter.price = chapter.price;
            pageChapter.priceUnit = chapter.priceUnit;
            pageChapter.chargeType = chapter.chargeType;
            pageChapter.name = catalog.getName();
            pageChapter.content = chapter.displayContent;
            rebuildChapter(key, idx, 0, pageChapter);
        }
    }


    /**
     * Builds a type 1 chapter that carries expiredText as its message and has no content. The
     * caller's type is used as the rebuild key.
     */
    @Override
    public void showChapterContent(int type, String chapterId, int index, String expiredText) {
        DebugLog.info(TAG, chapterId + "");
        if (chapters == null) {
            return;
        }
        int idx = chapters.indexOf(new ChapterCatalog(chapterId));
        if (idx >= 0 && idx < chapters.size()) {
            ChapterCatalog catalog = chapters.get(idx);
            Chapter pageChapter = new Chapter();
            pageChapter.type = 1;
            pageChapter.message = expiredText;
            pageChapter.index = idx;
            pageChapter.packageIndex = idx + chapterOffset;
            pageChapter.chapterId = catalog.id;
            // the engine keeps a chapter's pages under its bookId key
            pageChapter.bookId = pageChapter.chapterId;
            pageChapter.price = catalog.price;
            pageChapter.priceUnit = -1;
            pageChapter.chargeType = catalog.chargeType;
            pageChapter.name = catalog.getName();
            pageChapter.content = EMPTY_TEXT;
            rebuildChapter(type, idx, 0, pageChapter);
        }
    }


    /**
     * Neighbour chapters are only cached, never displayed, and only the ones directly before and
     * after the current index. With current 5, only 4 or 6 are stored.
     */
    @Override
    public void updateChapter(ChapterV102 chapter) {
        int idx = chapters.indexOf(new ChapterCatalog(chapter.id));
        if (idx >= 0 && idx < chapters.size()) {
            if (idx == currentInfo.index + 1 || idx == currentInfo.index - 1) {
                ChapterCatalog catalog = chapters.get(idx);
                Chapter pageChapter = new Chapter();
                pageChapter.type = 0;
                pageChapter.index = idx;
                pageChapter.packageIndex = idx + chapterOffset;
                pageChapter.chapterId = catalog.id;
                // the engine keeps a chapter's pages under its bookId key
                pageChapter.bookId = pageChapter.chapterId;
                pageChapter.price = catalog.price;
                pageChapter.priceUnit = -1;
                pageChapter.chargeType = catalog.chargeType;
                pageChapter.remark = chapter.remark;
                pageChapter.name = catalog.getName();
                pageChapter.content = chapter.decodeContent();
                viewManager.getBookReadView().cacheChapter(pageChapter);
            }
        }
    }


    /**
     * Unbought chapters are cached up to ten chapters past the current one, with no lower bound.
     * With current 5, indexes 0 through 15 pass.
     */
    @Override
    public void showUnbuyChapter(UnbuyChapterV102 chapter) {
        int idx = chapters.indexOf(new ChapterCatalog(chapter.id));
        if (idx >= 0 && idx < chapters.size()) {
            if (idx <= currentInfo.index + 12 - 2) {
                ChapterCatalog catalog = chapters.get(idx);
                Chapter pageChapter = new Chapter();
                pageChapter.type = 3;
                pageChapter.index = idx;
                pageChapter.packageIndex = idx + chapterOffset;
                pageChapter.chapterId = catalog.id;
                // the engine keeps a chapter's pages under its bookId key
                pageChapter.bookId = pageChapter.chapterId;
                pageChapter.price = chapter.price;
                pageChapter.priceUnit = chapter.priceUnit;
                pageChapter.chargeType = chapter.chargeType;
                pageChapter.name = catalog.getName();
                pageChapter.content = chapter.displayContent;
                viewManager.getBookReadView().cacheChapter(pageChapter);
            }
        }
    }

    /**
     * Caches a type 1 chapter with expiredText as its message, without displaying it.
     */
    public void showBuyChapter(int type, String expiredText, String chapterId) {
        int idx = chapters.indexOf(new ChapterCatalog(chapterId));
        if (idx >= 0 && idx < chapters.size()) {
            ChapterCatalog catalog = chapters.get(idx);
            Chapter pageChapter = new Chapter();
            pageChapter.type = 1;
            pageChapter.message = expiredText;
            pageChapter.index = idx;
            pageChapter.packageIndex = idx + chapterOffset;
            pageChapter.chapterId = catalog.id;
            // the engine keeps a chapter's pages under its bookId key
            pageChapter.bookId = pageChapter.chapterId;
            pageChapter.price = catalog.price;
            pageChapter.priceUnit = -1;
            pageChapter.chargeType = catalog.chargeType;
            pageChapter.name = catalog.getName();
            pageChapter.content = EMPTY_TEXT;
            viewManager.getBookReadView().cacheChapter(pageChapter);
        }
    }


    /**
     * When the record has auto-order on, caches are cleared before the chapter is redrawn. After
     * the rebuild, the view shows the book's paid-reading info.
     */
    @Override
    public void showChapter(int key, ChapterV102 chapter) {
        int idx = chapters.indexOf(new ChapterCatalog(chapter.id));
        if (idx < 0 || idx >= chapters.size()) {
            return;
        }
        if (record.isAutoOrder()) {
            //this is auto paid
            viewManager.getBookReadView().getGenuineCacher().clearCaches(false, true);
        }
        ChapterCatalog catalog = chapters.get(idx);
        Chapter pageChapter = new Chapter();
        pageChapter.type = 0;
        pageChapter.index = idx;
        pageChapter.packageIndex = idx + chapterOffset;
        pageChapter.chapterId = catalog.id;
        // the engine keeps a chapter's pages under its bookId key
        pageChapter.bookId = pageChapter.chapterId;
        pageChapter.remark = chapter.remark;
        pageChapter.price = catalog.price;
        pageChapter.priceUnit = -1;
        pageChapter.chargeType = catalog.chargeType;
        pageChapter.name = catalog.getName();
        pageChapter.content = chapter.decodeContent();
        rebuildChapter(key, idx, 0, pageChapter);
        viewManager.showGenuineInfo();
    }


    @Override
    public void showChapterPayment(int type, boolean remindPayUpdate, ChapterV102 chapter, List<String> payRankName) {
        // The level dialog needs a non-empty rank list, the remind flag and the user's reading
        // setting. It receives the number of rank names. The chapter is shown in every case.
        if (payRankName != null && !payRankName.isEmpty() && remindPayUpdate
                && UserDataStore.getInstance().getReadConfig().isRemindAfterPayByRose()) {
            viewManager.showLevelDialog(payRankName.size());
        }
        showChapter(type, chapter);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public NovelRecord getRecord() {
        return record;
    }


    /**
     * Refreshes the page only when the view is not scrolling and the current page is a real
     * chapter rather than a type -1 placeholder.
     */
    @Override
    public void showBookStatus(String bookId, int status) {
        viewManager.syncBuyStatus();
        if (!viewManager.getBookReadView().isScrolling() &&
                viewManager.getBookReadView().getCurPageData() != null &&
                viewManager.getBookReadView().getCurPageData().chapter != null &&
                viewManager.getBookReadView().getCurPageData().chapter.type != -1) {
            viewManager.refreshAfterPageChange();
        }
    }

    @Override
    public void onCountLoaded(int count) {
        viewManager.refreshTextColor(count);
    }

    /**
     * Stores the discount and its config list, then applies the same guarded refresh as
     * showBookStatus.
     */
    @Override
    public void showBatchDiscount(BatchPayDiscount batchDiscount) {
        batchPayDiscount = batchDiscount;
        batchPayConfigs = batchPayDiscount.configs;
        viewManager.syncBuyStatus();
        if (!viewManager.getBookReadView().isScrolling() &&
                viewManager.getBookReadView().getCurPageData() != null &&
                viewManager.getBookReadView().getCurPageData().chapter != null &&
                viewManager.getBookReadView().getCurPageData().chapter.type != -1) {
            viewManager.refreshAfterPageChange();
        }
    }

    /**
     * Clears caches and closes the batch-buy dialog, then redraws the chapter through showChapter
     * with key 3.
     */
    @Override
    public void markChapterPaid(ChapterV102 chapter) {
        viewManager.getBookReadView().getGenuineCacher().clearCaches(false, true);
        viewManager.dismissBatchBuy();
        showChapter(3, chapter);
    }


    /**
     * Avatars for any chapter but the current one, or for a finished activity, are ignored. If the
     * view does not show them, they are passed to forgetAvatar.
     */
    @Override
    public void showUserAvatars(String chapterId, AvatarListData data) {
        if (chapterId.equals(currentInfo.chapterId) && !ActivityUtils.isActivityFinished(activity)) {
            if (!viewManager.showNearbyFriend(chapterId, data)) {
                dataLoader.forgetAvatar(chapterId, data);
            }
        }

    }


    @Override
    public void showEmpty() {
        // The empty book is built only when the activity asked for no chapter and the last load
        // has not failed.
        if (activity.getChapterIndex() < 0 && !viewManager.loadFailed) {
            initEmptyChapters();
        }
    }

    /**
     * buildPageItems on an empty list yields just the header item. One more item and one catalogue
     * entry with an empty id follow, so the view gets two items and one chapter.
     */
    private void initEmptyChapters() {
        chapters = new ArrayList<ChapterCatalog>();
        pageItems = buildPageItems(chapters);
        ChapterCatalog catalog = new ChapterCatalog();
        catalog.id = EMPTY_TEXT;
        ChapterItem item = new ChapterItem<ChapterCatalog>();
        item.loaded = false;
        item.catalog = catalog;
        item.position = -1;
        pageItems.add(item);
        chapters.add(catalog);
        GenuineBookReadView bookReadView = viewManager.getBookReadView();
        if (bookReadView != null) {
            bookReadView.setChapters(pageItems, chapters);
        }
        // The blank position has chapter id EMPTY_TEXT, matching the entry above. That match lets
        // rebuildChapter's key 0 branch start this type 4 chapter at offset 0.
        currentInfo = newCurrentInfo();
        Chapter pageChapter = new Chapter();
        pageChapter.type = 4;
        pageChapter.index = currentInfo.index;
        pageChapter.packageIndex = currentInfo.packageIndex;
        pageChapter.chapterId = currentInfo.chapterId;
        // the cover page is drawn from ChapterPageComputer.createCoverPage, which keys it by page count
        pageChapter.bookId = String.valueOf(pageChapter.pageCount);
        pageChapter.content = EMPTY_TEXT;
        rebuildChapter(0, pageChapter.index, 0, pageChapter);
    }

    /**
     * Index -1 with packageIndex 0, which points at the header item in pageItems.
     */
    private CurrentInfo newCurrentInfo() {
        CurrentInfo curInfo = new CurrentInfo();
        curInfo.index = -1;
        curInfo.packageIndex = 0;
        curInfo.chapterId = EMPTY_TEXT;
        curInfo.offset = 0;
        return curInfo;
    }

    @NonNull
    private List<ChapterItem<ChapterCatalog>> buildPageItems(List<ChapterCatalog> refreshedChapters) {
        ArrayList<ChapterItem<ChapterCatalog>> pageItems = new ArrayList<ChapterItem<ChapterCatalog>>();
        for (int i = 0; i < refreshedChapters.size(); i++) {
            ChapterItem item = new ChapterItem<ChapterCatalog>();
            item.loaded = false;
            item.catalog = refreshedChapters.get(i);
            item.position = i;
            pageItems.add(item);
        }
        // a header item is placed before the chapters, shifting package indexes by one
        ChapterItem item = new ChapterItem<ChapterCatalog>();
        item.loaded = true;
        item.catalog = new ChapterCatalog();
        ((ChapterCatalog) item.catalog).id = "";
        item.position = -1;
        pageItems.add(0, item);
        chapterOffset = 1;
        return pageItems;
    }


    /**
     * Uses anim true, so the view is set up on a post. The callback reacts only if the chapter is
     * still current and a real page is on screen, and then it updates the view, the comment count
     * and the bottom bar.
     */
    private void rebuildChapter(final int key, final int index, final int offset, final Chapter pageChapter) {
        rebuildChapter(key, index, offset, pageChapter, true, new LoadCallback(pageChapter) {
            @Override
            public void onStart() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
            }

            @Override
            public void onFinish() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }

                boolean loadPvDone = false;
                // Results with keys 1 and 2 that finish while the view is still scrolling skip the
                // finish handling below.
                if ((key == 1 || key == 2) && viewManager.getBookReadView().isScrolling()) {
                    loadPvDone = true;
                }
                if (pageChapter.chapterId.equals(currentInfo.chapterId) && !loadPvDone &&
                        viewManager.getBookReadView().getCurPageData() != null &&
                        viewManager.getBookReadView().getCurPageData().chapter != null &&
                        viewManager.getBookReadView().getCurPageData().chapter.type != -1) {
                    viewManager.onChapterLoaded(pageChapter);
                    onPageShown();
                    viewManager.getBookReadView().invalidate();
                }
            }
        });
    }


    private void rebuildChapter(int key, int index, int offset, Chapter pageChapter, boolean anim, LoadCallback callback) {
        DebugLog.info(TAG, key + "##" + "rebuildChapter=" + pageChapter.getIndex() + "   infotype=" + pageChapter.type);
        // Key 0 starts the chapter only if it is current, at the saved currentInfo.offset, and
        // returns without touching currentInfo.
        if (key == 0) {
            if (pageChapter.chapterId.equals(currentInfo.chapterId)) {
                initChapterView(pageChapter, currentInfo.offset, anim, callback);
            }
            return;
        }
        if (key == 3 || key == 6) {
            // results for a chapter that is no longer the current one are dropped
            if (!pageChapter.chapterId.equals(currentInfo.chapterId)) {
                return;
            }

            // In scroll mode during a scroll, the page mode is set to 2 before the chapter is
            // started.
            if (viewManager.getBookReadView() != null && viewManager.getBookReadView().isScrollMode() && viewManager.getBookReadView().isScrolling()) {
                viewManager.getBookReadView().getReadSetter().setPageMode(2);
            }
            initChapterView(pageChapter, 0, anim, callback);
        } else if (key == 4 || key == 5) {
            if (!pageChapter.chapterId.equals(currentInfo.chapterId)) {
                return;
            }

            if (viewManager.getBookReadView() != null && viewManager.getBookReadView().isScrollMode() && viewManager.getBookReadView().isScrolling()) {
                viewManager.getBookReadView().getReadSetter().setPageMode(2);
            }

            initChapterView(pageChapter, offset, anim, callback);
        } else if (key == 2) {
            boolean needRefresh = false;
            PageData nextPvState = viewManager.getBookReadView().getNextPageData();
            PageData curPvState = viewManager.getBookReadView().getCurPageData();
            boolean fromNext = nextPvState != null && nextPvState.chapter != null &&
                    nextPvState.chapter.index == index && nextPvState.chapter.type == -1;
            boolean fromCur = curPvState != null && curPvState.chapter != null &&
                    curPvState.chapter.index == index && curPvState.chapter.type == -1;
            needRefresh = fromNext || fromCur;
            if (needRefresh) {
                refreshChapterView(pageChapter, key != 2 ? false : true, anim, callback);
            }
        } else if (key == 1) {
            boolean fromPre = false;
            boolean fromCur = false;
            PageData preCvState = viewManager.getBookReadView().getPrePageData();
            PageData curCvState = viewManager.getBookReadView().getCurPageData();
            fromPre = preCvState != null && preCvState.chapter != null &&
                    preCvState.chapter.index == index && preCvState.chapter.type == -1;
            fromCur = curCvState != null && curCvState.chapter != null &&
                    curCvState.chapter.index == index && curCvState.chapter.type == -1;

            boolean needRefresh = fromPre || fromCur;
            if (needRefresh) {
                refreshChapterView(pageChapter, key != 2 ? false : true, anim, callback);
            }
        }
        // Reached by keys 1 and 2 even when no refresh was needed, and by any other key not
        // handled above. currentInfo then moves to this chapter with the given offset.
        updateCurrentInfo(pageChapter, offset);
    }

    /**
     * With anim, the call is posted to the view's queue and runs after the current pass; without
     * it, the call runs at once. Nothing happens when the view is gone.
     */
    private void initChapterView(final Chapter pageChapter, final int offset, boolean anim, final LoadCallback callback) {
        final GenuineBookReadView bookReadView = viewManager.getBookReadView();
        if (bookReadView != null) {
            if (anim) {
                bookReadView.post(new Runnable() {
                    @Override
                    public void run() {
                        bookReadView.initChapter(pageChapter, offset, callback);
                    }
                });
            } else {
                bookReadView.initChapter(pageChapter, offset, callback);
            }
        }
    }

    /**
     * Turns reload into the view's refresh mode: true gives 1, false gives 2. Posting follows the
     * same rule as initChapterView.
     */
    private void refreshChapterView(final Chapter pageChapter, final boolean reload, boolean anim, final LoadCallback callback) {
        final GenuineBookReadView bookReadView = viewManager.getBookReadView();
        if (bookReadView != null) {
            if (anim) {
                bookReadView.post(new Runnable() {
                    @Override
                    public void run() {
                        bookReadView.handRefreshByNewChapter(reload ? 1 : 2, pageChapter, callback);
                    }
                });
            } else {
                bookReadView.handRefreshByNewChapter(reload ? 1 : 2, pageChapter, callback);
            }
        }
    }

    /**
     * Also closes the slide menu, so every move of the position dismisses it.
     */
    private void updateCurrentInfo(Chapter chapter, int offset) {
        currentInfo.chapterId = chapter.chapterId;
        currentInfo.index = chapter.index;
        currentInfo.packageIndex = currentInfo.index + chapterOffset;
        currentInfo.offset = offset;
        viewManager.closeSlideMenu();
    }

    /**
     * A negative comment count means none is cached yet; the count is fetched 200 ms later. The
     * bottom bar is updated before and after the last-page check, and the activity is told the
     * page is ready.
     */
    private void onPageShown() {
        final PageData curPageData = viewManager.getBookReadView().getCurPageData();
        if (curPageData != null && curPageData.chapter != null) {
            if (!TextUtils.isEmpty(curPageData.chapter.chapterId)) {
                int i = dataLoader.getCommentCount(curPageData.chapter.chapterId);
                if (i < 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dataLoader.loadCommentCount(curPageData.chapter.chapterId);
                        }
                    }, 200);
                }
            }
            viewManager.updateBottomBar();
            checkLastPage();
            viewManager.updateBottomBar();
            activity.onPageReady(curPageData);
        }
    }

    /**
     * On the last page of the last chapter, the presenter preloads the end page. A page count of
     * 12 gives last index 11; a count of 0 gives 0.
     */
    private void checkLastPage() {
        PageData pd = viewManager.getBookReadView().getCurPageData();
        if (chapters != null && !chapters.isEmpty() && record != null) {
            if (pd.chapter.index == chapters.size() - 1) {
                int total = pd.pageCount < 1 ? 0 : pd.pageCount - 1;
                if (pd.pageIndex == total) {
                    dataLoader.preloadEndpage();
                }
            }
        }
    }

    private void saveRecordQuietly() {
        persistRecord(false);
    }


    /**
     * Needs a record, a non-empty catalogue and currentInfo.index below the catalogue size. A
     * negative index is written as chapter 0 with that chapter's title, while the offset and
     * chapter id go in unchanged. The enabled flag copies the loaded flag of the page item at
     * packageIndex, so the blank position (package 0, the header) writes true. erase sets hidden,
     * hasNew is cleared, and the database write runs on DefaultThreadPool.
     */
    public void persistRecord(boolean erase) {
        if (record != null && chapters != null && !chapters.isEmpty() && chapters.size() > currentInfo.index) {
            record.setLatestReadOffset(currentInfo.offset);
            record.setLatestReadChapterId(currentInfo.chapterId);
            int ci = currentInfo.index < 0 ? 0 : currentInfo.index;
            record.setChapterIndex(ci);
            ChapterCatalog catalog = chapters.get(ci);
            record.setLatestReadTitle(catalog.name);
            record.setLatestReadDate(new Date());
            record.setHasNew(false);
            record.setHidden(erase);
            ChapterItem pi = pageItems.get(currentInfo.packageIndex);
            if (pi.loaded) {
                record.setEnabled(true);
            } else {
                record.setEnabled(false);
            }
            DefaultThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BookshelfManager.getInstance(BaseApplication.getContext()).updateRecord(record);
                }
            });
        }
    }


    /**
     * Changes only the local flag and clears visible. saveAutoPay is what copies the flag into the
     * record's auto-order setting.
     */
    public void toggleAutoBuy() {
        autoPayEnabled = !autoPayEnabled;
        record.setVisible(false);
        saveRecordQuietly();
    }


    /**
     * Writes the auto-buy box's state into the record and stores it.
     */
    public void saveAutoPay() {
        record.setVisible(false);
        record.setAutoOrder(autoPayEnabled);
        saveRecordQuietly();
    }


    /**
     * Answers with dataLoader.isPageLoaded for the given value.
     */
    public boolean isBalanceEnough(int offset) {
        return dataLoader.isPageLoaded(offset);
    }


    public void buyChapter(String chapterId) {
        dataLoader.setBookFlag(chapterId, true);
    }


    public void buyChapterByRose(String offset) {
        dataLoader.showError(offset);
    }


    /**
     * Passes the four counts to updateChapterProgress unchanged.
     */
    public void batchBuy(int downloadedCount, String lastChapterId, int totalCount, int notifyInterval) {
        dataLoader.updateChapterProgress(downloadedCount, lastChapterId, totalCount, notifyInterval);
    }


    public void buyRemaining(int status, ChapterCatalog chapter) {
        dataLoader.setChapterStatus(status, chapter);
    }


    public boolean addToBookshelf() {
        return dataLoader.addToBookshelf(record);
    }


    /**
     * True as soon as the read view has a current page.
     */
    @Override
    public boolean canListen() {
        return viewManager.getBookReadView() != null && viewManager.getBookReadView().getCurPageData() != null;
    }


    /**
     * An index outside the catalogue, including the blank -1, counts as loading. Otherwise the
     * answer is the negation of containsCatalog for the current chapter.
     */
    @Override
    public boolean isLoading() {
        if (currentInfo.index >= 0 && currentInfo.index < chapters.size()) {
            return !dataLoader.containsCatalog(chapters.get(currentInfo.index));
        }
        return true;
    }


    /**
     * True only on the last page of the last chapter, with currentInfo also on that chapter. With
     * 20 chapters, index 19 and page 7 of 8 qualify.
     */
    @Override
    public boolean isShowing() {
        if (viewManager.getBookReadView() != null && viewManager.getBookReadView().getCurPageData() != null &&
                viewManager.getBookReadView().getCurPageData().chapter != null) {
            if (chapters != null && !chapters.isEmpty()) {
                PageData curState = viewManager.getBookReadView().getCurPageData();
                return currentInfo.index == chapters.size() - 1 && curState.chapter.index >= chapters.size() - 1
                        && curState.pageIndex == curState.pageCount - 1;
            }
        }
        return false;
    }


    @Override
    public void loadBookmarks(BookmarkContract.BookmarkListCallback callback) {
        dataLoader.loadBookmarks(callback);
    }


    @Override
    public float getProgress() {
        return calculateProgress(viewManager.getBookReadView().getCurPageData());
    }

    /**
     * Combines the current page with the catalogue through ProgressCalculator.
     */
    private float calculateProgress(PageData curState) {
        return ProgressCalculator.calculateChapterProgress(curState, chapters);
    }


    /**
     * Only content pages (type 0) and unbought pages (type 3) can be bookmarked, never a
     * placeholder page. A bookmark is built for the current position and looked up through the
     * presenter.
     */
    @Override
    public boolean isBookmarked() {
        if (chapters != null && currentInfo.index >= 0 && currentInfo.index < chapters.size()) {
            if (activity.viewManager != null && ((GenuineViewManager) activity.viewManager).getBookReadView() != null) {
                PageData pd = ((GenuineViewManager) activity.viewManager).getBookReadView().getCurPageData();
                if (pd != null && !pd.placeholder && pd.chapter != null) {
                    if (pd.chapter.type == 0 || pd.chapter.type == 3) {
                        GenuineBookmark genuineBookmark = buildBookmark();
                        return dataLoader.containsBookmark(genuineBookmark);
                    }
                }
            }
        }
        return false;
    }

    @NonNull
    private GenuineBookmark buildBookmark() {
        GenuineBookmark genuineBookmark = new GenuineBookmark();
        genuineBookmark.userId = UserDataStore.getInstance().getUserInfor().userId;
        genuineBookmark.bookId = readInfo.bookId;
        genuineBookmark.chapterId = chapters.get(currentInfo.index).id;
        genuineBookmark.chapterOffset = currentInfo.offset;
        genuineBookmark.chapterTitle = chapters.get(currentInfo.index).name;
        genuineBookmark.mark = viewManager.getBookReadView().getScrrenContent();
        genuineBookmark.timeMillis = System.currentTimeMillis();
        return genuineBookmark;
    }


    @Override
    public void deletePageBookmark(BookmarkContract.BookmarkLoadCallback callback) {
        dataLoader.deleteBookmark(buildBookmark(), callback);
    }


    @Override
    public void addPageBookmark(BookmarkContract.BookmarkCheckCallback callback) {
        dataLoader.addBookmark(buildBookmark(), callback);
    }


    @Override
    public void deleteBookmark(GenuineBookmark item, BookmarkContract.BookmarkLoadCallback callback) {
        dataLoader.deleteBookmark(item, callback);
    }


    @Override
    public List<ChapterCatalog> getCatalogs() {
        return chapters;
    }


    @Override
    public String getCurrentChapterId() {
        return currentInfo.chapterId;
    }


    /**
     * Moves to the bookmark's chapter at offset 0, saves, and shows a placeholder with key 4.
     * After 200 ms the presenter shows the bookmark, but only if the reader is still on that
     * chapter.
     */
    @Override
    public void showBookmark(final GenuineBookmark item) {
        int idx = chapters.indexOf(new ChapterCatalog(item.chapterId));
        if (idx >= 0 && idx < chapters.size()) {
            currentInfo.index = idx;
            currentInfo.packageIndex = currentInfo.index + chapterOffset;
            currentInfo.offset = 0;
            currentInfo.chapterId = item.chapterId;

            saveRecordQuietly();
            requestChapter(item.chapterId, 4);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (item.chapterId.equals(currentInfo.chapterId)) {
                        dataLoader.showBookmark(item);
                    }
                }
            }, 200);
        }
    }


    @Override
    public void translate(String text, BookmarkContract.TranslateCallback callback) {
        dataLoader.translate(text, callback);
    }


    /**
     * Follows the same path as showBookmark: placeholder with key 4, then after 200 ms the
     * presenter applies the search hit if the chapter is still current.
     */
    @Override
    public void onSearchTextSelected(final SearchText item) {
        if (chapters == null) {
            return;
        }
        int idx = chapters.indexOf(new ChapterCatalog(item.chapterId));
        if (idx >= 0 && idx < chapters.size()) {
            currentInfo.index = idx;
            currentInfo.packageIndex = currentInfo.index + chapterOffset;
            currentInfo.offset = 0;
            currentInfo.chapterId = item.chapterId;

            saveRecordQuietly();
            requestChapter(item.chapterId, 4);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (item.chapterId.equals(currentInfo.chapterId)) {
                        dataLoader.applySearch(item);
                    }
                }
            }, 200);
        }
    }


    /**
     * The base class is torn down first, then the presenter's state is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dataLoader.clear();
    }


    /**
     * Same answer as isBalanceEnough.
     */
    public boolean hasEnoughBalance(int price) {
        return isBalanceEnough(price);
    }

    /** The link shown at the end of a chapter that has none of its own. */
    public FooterConfigItem getChapterAd() {
        return getFooterConfig();
    }

    /**
     * Only logs the error.
     */
    public void reportChapterError(int type, String key, int code, String message) {
        DebugLog.error(TAG, "chapter error " + type + " " + key + " " + code + " " + message);
    }

    /** Loads the chapter on display again. */
    public void reloadChapter() {
        // Only the placeholder is requested here, with key 3; no presenter read is issued.
        requestChapter(currentInfo.chapterId, 3);
    }

    /** The reader taps buy: the auto-buy box's state is stored with the book's record. */
    public void markManualBuy() {
        saveAutoPay();
    }

    /**
     * Moves to the chapter at offset 0, saves, and shows a placeholder with key 3. After 200 ms
     * the presenter reads the chapter with key 3 if it is still current.
     */
    public void openChapter(final String chapterId) {
        int idx = chapters.indexOf(new ChapterCatalog(chapterId));
        if (idx >= 0 && idx < chapters.size()) {
            currentInfo.index = idx;
            currentInfo.packageIndex = currentInfo.index + chapterOffset;
            currentInfo.offset = 0;
            currentInfo.chapterId = chapterId;

            saveRecordQuietly();
            requestChapter(chapterId, 3);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chapterId.equals(currentInfo.chapterId)) {
                        dataLoader.readChapter(chapterId, 3);
                    }
                }
            }, 200);
        }
    }


    /**
     * Empty string while the position is blank or out of range.
     */
    public String getCurrentChapterName() {
        if (chapters != null && !chapters.isEmpty() && chapters.size() > currentInfo.index && currentInfo.index >= 0) {
            return chapters.get(currentInfo.index).name;
        }
        return EMPTY_TEXT;
    }


    public boolean isDownloadingMode() {
        return dataLoader.hasPurchaseInfo();
    }


    public TimeLimitedRecord getDiscountState() {
        return dataLoader.getPurchaseInfo();
    }


    public void setTimeLimitedRecord(TimeLimitedRecord timeLimitedRecord) {
        dataLoader.setPurchaseInfo(timeLimitedRecord);
    }


    /**
     * Same presenter call that isLoading negates.
     */
    public boolean isUnbought(ChapterCatalog chapter) {
        return dataLoader.containsCatalog(chapter);
    }


    public int getCommentCount(String chapterId) {
        return dataLoader.getCommentCount(chapterId);
    }


    public void preloadChapter(String chapterId, int key) {
        dataLoader.readChapter(chapterId, key);
    }


    /**
     * The offset saved is the start of the first line on the current page, or 0 for a page without
     * lines. With reset, the last-page check is skipped.
     */
    public void savePagePosition(boolean reset) {
        PageData pd = viewManager.getBookReadView().getCurPageData();
        if (pd != null && pd.chapter != null) {
            int offset = 0;
            if (pd.lines != null && !pd.lines.isEmpty()) {
                offset = pd.lines.get(0).start;
            }
            updateCurrentInfo(pd.chapter, offset);
            saveRecordQuietly();
            if (!reset) {
                checkLastPage();
            }
        }
    }


    @Override
    public boolean isAutoBuyOn() {
        if (record == null) {
            return false;
        }
        return record.isAutoOrder();
    }


    /**
     * Sets auto-order and recomputes the box state, then stores the record on DefaultThreadPool.
     * onConfirm is posted back through the handler only when updateRecord returns non-zero. With
     * no record, nothing happens and the callback is not called.
     */
    @Override
    public void addAutoBuyCallback(final BookmarkContract.ActionCallback callback) {
        if (record != null) {
            record.setAutoOrder(true);
            autoPayEnabled = record.isAutoOrder() || record.isVisible();
            DefaultThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int r = BookshelfManager.getInstance(BaseApplication.getContext()).updateRecord(record);
                    if (r != 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onConfirm();
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Mirror of addAutoBuyCallback: clears auto-order and posts onCancel when updateRecord returns
     * non-zero.
     */
    @Override
    public void removeAutoBuyCallback(final BookmarkContract.ActionCallback callback) {
        if (record != null) {
            record.setAutoOrder(false);
            autoPayEnabled = record.isAutoOrder() || record.isVisible();
            DefaultThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int r = BookshelfManager.getInstance(BaseApplication.getContext()).updateRecord(record);
                    if (r != 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    public FooterConfigItem getFooterConfig() {
        return dataLoader.getFooterConfig();
    }


    public BookTicket getBookTicket() {
        return dataLoader.getTicket();
    }


    public void updateTicketCount(int ticketKind, int ticketCount) {
        dataLoader.addTicket(ticketKind, ticketCount);
    }


    public void loadNearbyAvatars(String chapterId) {
        dataLoader.loadNearbyAvatars(chapterId);
    }


    /**
     * index points into chapters and packageIndex into pageItems. offset is the position in the
     * chapter: a line start when saved by savePagePosition, or the record's saved offset.
     */
    public static class CurrentInfo {
        public int index = -1;
        public int packageIndex = -1;
        public String chapterId;
        public int offset;

        /**
         * packageIndex is left as it is.
         */
        void reset() {
            index = -1;
            chapterId = null;
            offset = 0;
        }

        @Override
        public String toString() {
            // EMPTY sits between packageIndex and the id, so the id has no label. Index 3, package
            // 4, id c7 and offset 0 print as CurrentInfo{index=3, packageIndex=4c7', offset=0}.
            return "CurrentInfo{" +
                    "index=" + index +
                    ", packageIndex=" + packageIndex + EMPTY +
                    chapterId + '\'' +
                    ", offset=" + offset +
                    '}';
        }
    }
}
