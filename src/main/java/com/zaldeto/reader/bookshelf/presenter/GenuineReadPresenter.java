/*
 * Drives the reading screen of a paid book: it loads the book's record and chapter catalog, opens
 * chapters, buys locked chapters, and keeps bookmarks, comment and reward counts, nearby-user
 * avatars, footer config and ticket counts for the view. Most work goes through the ReadModel
 * singleton or the bookstore and social APIs. Their callbacks first return if the view is null or
 * its activity is finished, then hand results to the view by posting to uiHandler. The catalog in
 * chapterList is the state most methods share: readChapter, loadCommentCount and loadNearbyAvatars
 * do nothing until loadCatalog or refreshChapterList has stored it. Purchases feed back into the
 * same flow by reloading the catalog, and most of them also add the book to the bookshelf without
 * a toast.
 */
package com.zaldeto.reader.bookshelf.presenter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.cache.MemoryCache;
import com.zaldeto.baselib.utils.cache.SparseLruCache;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.cache.BookChapterDownloader;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.chapter.EndpageLoader;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.chapter.BookshelfCallback;
import com.zaldeto.reader.bookshelf.chapter.ChapterLoadCallback;
import com.zaldeto.reader.bookshelf.chapter.ListResultCallback;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.chapter.item.GenuineBookmark;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscount;
import com.zaldeto.reader.bookshelf.mapping.BookTicket;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.FooterConfig;
import com.zaldeto.reader.bookshelf.mapping.FooterConfigItem;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.mapping.UnbuyChapterV102;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookTicketParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.GetBookTicketInfoResult;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.callback.ResultCallback;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.mapping.social.AvatarListParam;
import com.zaldeto.reader.me.mapping.social.AvatarListResult;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 正版书籍阅读页的 Presenter
 */

public class GenuineReadPresenter extends BookmarkBasePresenter<ChapterPaymentView, GenuineBookmark, ChapterCatalog> implements BookChapterDownloader.DownloadListener,BookmarkListView {
    /**
     * Tag used for the DebugLog messages written when record, catalog or chapter loading fails.
     */
    private static final String LOG_TAG = "GenuineReadPresenter";

    /**
     * Set by initBook. Every ReadModel call and bookstore request in this class is keyed by it,
     * while the downloader is built from the constructor argument.
     */
    private String bookId;
    /**
     * Only read by onFinished, which puts it into the cache-finished toast text.
     */
    private String bookName;
    private String userId;
    /**
     * Catalog of the current book. It is null until a catalog callback stores it, and initBook
     * resets it to null. Indices into this list key the comment and avatar caches and decide which
     * neighbouring chapters preloadNearbyChapters fetches.
     */
    private List<ChapterCatalog> chapterList;
    /**
     * Where the reader was opened from. A sourceType of 1 adds from=recom_reader to the bookshelf
     * stat event in addToBookshelf.
     */
    private BookDetailSource pageSource;
    /**
     * Application instance taken in initBook. It is used for string resources, toasts and manager
     * lookups instead of the view's activity.
     */
    private Context context;

    /**
     * Holds at most 8 chapter comment counts keyed by chapter id. put also takes the chapter's
     * index in chapterList, so values are stored only for chapters found in the current catalog.
     */
    private SparseLruCache<String, Integer> commentCounts;
    /**
     * Avatar chosen for each chapter id, at most 3 entries. It is filled only when the chapter is
     * still in the catalog. loadNearbyAvatars shows a hit without calling SocialApi again, and
     * forgetAvatar drops the entry.
     */
    private SparseLruCache<String, AvatarListData> avatarDataCache;
    /**
     * Up to 100 qids that have already been shown. loadNearbyAvatars skips these when it picks an
     * avatar, and clears the whole cache once every entry of a response has been shown.
     */
    private MemoryCache<String, AvatarListData> avatarQidCache;

    /**
     * Non-null means the book has an active time-limited record. loadRecord reloads it each time
     * it runs.
     */
    private TimeLimitedRecord purchaseInfo;
    /**
     * Built for this book in the constructor with this presenter as its listener, so its
     * completion reaches onFinished.
     */
    private BookChapterDownloader chapterDownloader;
    /**
     * Month and recommend ticket counts. loadTicketInfo overwrites them from the server and
     * addTicket adds locally cast votes on top.
     */
    private BookTicket bookTicket;
    private final ChapterPaymentView view;

    //是否新书
    private boolean newBook = false;

    //目录是否已经下载
    private boolean catalogLoaded = false;
    /**
     * This is the last list from loadBookmarks. While it is non-empty, queryBookmark and
     * containsBookmark answer from it instead of ReadModel.
     */
    private List<GenuineBookmark> cachedBookmarks;

    /**
     * Sets up all per-book state through initBook, then creates the chapter downloader and an
     * empty BookTicket that loadTicketInfo and addTicket fill later. The empty-id check only
     * reports through DebugLog.throwIfDebug, and initBook runs after it with the same id.
     */
    public GenuineReadPresenter(ChapterPaymentView view, String bookID, String bookName, BookDetailSource pageSource) {
        super(view);
        this.view = view;

        if (TextUtils.isEmpty(bookID)) {
            DebugLog.throwIfDebug("bookID cannot to be empty or null");
        }
        initBook(bookID, bookName, pageSource);

        // The downloader reports back through the DownloadListener methods at the end of this
        // class, of which only onFinished does any work.
        chapterDownloader = new BookChapterDownloader(bookID);
        chapterDownloader.setListener(this);
        bookTicket = new BookTicket();
    }

    /**
     * Resets the per-book state. The three caches are rebuilt empty, and chapterList,
     * cachedBookmarks and catalogLoaded are cleared, so the next loadCatalog takes its first-load
     * path. The downloader and ticket made in the constructor are left as they are.
     */
    @Override
    public void initBook(String bookID, String bookNameStr, BookDetailSource source) {
        this.bookId = bookID;
        bookName = bookNameStr;
        userId = UserDataStore.getInstance().getUserInfor().userId;
        this.context = ZaldeToApplication.getInstance();
        this.pageSource = source;
        this.commentCounts = new SparseLruCache<String, Integer>(8);
        this.avatarDataCache =new SparseLruCache<>(3);
        this.avatarQidCache = new MemoryCache<>(100);

        chapterList = null;
        cachedBookmarks = null;
        catalogLoaded = false;
    }

    /**
     * syncRecordFromServer sends its request only while this is false, so a second sync cannot
     * start while one is in flight; the sync callbacks clear it again.
     */
    private boolean recordLoading = false;

    /**
     * With a local record, the view shows it at once (after showEmpty when the record is enabled),
     * and an incomplete record is synced in the background. Without one, the book is marked new
     * and its introduction is fetched, written into the bookshelf and read back as the record.
     * newBook later sets the chapter threshold used by loadNearbyAvatars.
     */
    @Override
    public void loadRecord() {
        NovelRecord tempRecord = getRecord();
        // Reloaded on every call. A null result makes containsCatalog report unbought paid
        // chapters as locked again, while a non-null one makes it report false for every chapter.
        purchaseInfo = TimeLimitedManager.getInstance(context).getActiveTimeLimited(bookId);

        if (tempRecord != null) {
            if(tempRecord.isEnabled()) {
                view.showEmpty();
            }
            view.showRecord(tempRecord);
            syncRecordFromServer(tempRecord);

            newBook = false;
        } else {
            view.showEmpty();

            //本地没有这本书的记录
            newBook = true;

            // Same request fields as in syncRecordFromServer, so both paths ask for the same
            // introduction data.
            BookIntroductionParam param = new BookIntroductionParam();
            param.id = bookId;
            param._cs = 18;
            BookstoreApi.getBookIntroduction(new HttpResponseListener<BookIntroductionResult>(BookIntroductionResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object result) {
                    handleResult((BookIntroductionResult) result);
                }

                public void handleResult(final BookIntroductionResult result) {
                    // Most callbacks in this class begin with this check, so nothing is posted to
                    // a view whose screen has already finished.
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                        return;
                    }

                    recordLoading = true;
                    // The record is built indirectly: the introduction updates the bookshelf, and
                    // the record is read back by id. If that read gives null, control falls
                    // through to the same failure report as a missing dataJson.
                    if (result != null && result.dataJson != null) {
                        BookshelfManager.getInstance(context).updateBook(result.dataJson);
                        final NovelRecord tempRecord = BookshelfManager.getInstance(BaseApplication.getInstance()).getRecord(bookId);
                        if (tempRecord != null) {
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    view.showRecord(tempRecord);
                                }
                            });
                            return;
                        }
                    }

                    // A success without a usable record is reported to the view as a load failure
                    // with the data-format reason, and is logged with the book id.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            view.onRecordLoadFailed(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                        }
                    });
                    final String errorStr = "getNovelRecord succedResponse but " + ((result == null) ? "result == null" : "result.dataJson == null") + " ,bookid=" + bookId;
                    DebugLog.error(LOG_TAG, errorStr);
                }

                @Override
                public void onFailedResponse(final HttpBaseFailedResult failure) {
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                        return;
                    }

                    recordLoading = false;

                    uiHandler.post(new Runnable() {
                        public void run() {
                            // An empty server reason is replaced with the local record-failed text
                            // before the view sees it.
                            if (TextUtils.isEmpty(failure.getReason())) {
                                failure.setReason(context.getString(R.string.tip_bookread_record_failed));
                            }
                            view.onRecordLoadFailed(failure.getStatusCode(), failure.getReason());
                        }
                    });
                    DebugLog.error(LOG_TAG, "getNovelRecord##errorCode=" + failure.getStatusCode() + "  msg=" + failure.getReason() + " ,bookid=" + bookId);
                }
            }), context, param);
        }
    }

    /**
     * Fetches only when no sync is running and NovelRecord.isIncomplete reports that the record
     * lacks details. The reply is merged into the record the view holds when the reply arrives,
     * not into bookRecord. The merged record is then handed to the view and written to the
     * bookshelf.
     */
    private void syncRecordFromServer(final NovelRecord bookRecord) {
        BookIntroductionParam param = new BookIntroductionParam();
        param.id = bookId;
        param._cs = 18;
        if(!recordLoading) {
            if (NovelRecord.isIncomplete(bookRecord)) {
                recordLoading = true;
                BookstoreApi.getBookIntroduction(new HttpResponseListener<BookIntroductionResult>(BookIntroductionResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((BookIntroductionResult) result);
                    }

                    public void handleResult(BookIntroductionResult result) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        recordLoading = false;

                        // A null result, a null dataJson or a view without a record ends the sync
                        // silently; recordLoading has already been cleared, so a later call can
                        // try again.
                        if (result != null && result.dataJson != null && view.getRecord() != null) {
                            final NovelRecord mergedRecord = NovelRecord.copyIntroductionDetails(result.dataJson, view.getRecord());
                            if(mergedRecord != null) {
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        view.saveRecord(mergedRecord);
                                    }
                                });
                                BookshelfManager.getInstance(view.getActivity()).updateRecord(mergedRecord);
                            }
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        recordLoading = false;
                    }
                }), context, param);
            }
        }
    }

    /**
     * Buys one chapter with buySingleChapter at read status 3 and no listener. totalFree decides
     * whether the loading dialog is shown and whether a failure is toasted. On success the view
     * hears of the purchase only through showChapter.
     */
    @Override
    public void setBookFlag(String chapterId, boolean totalFree) {
        buySingleChapter(chapterId, totalFree, 3, (ChapterBuyListener) null);
    }

    /**
     * Starts a rose purchase of the chapter at read status 3 with the dialog and error toasts
     * enabled and no listener.
     */
    @Override
    public void showError(String chapterId) {
        buyChapterByRose(chapterId, true, 3, null);
    }

    /**
     * The purchase runs on DefaultThreadPool, while the bookshelf step at the end runs right away
     * on the calling thread, so the book joins the shelf whatever the purchase result. On success
     * the requested chapter is held back for showChapterPayment and every other returned id is
     * marked paid. If the requested id is missing from the result, a failure toast is shown. The
     * catalog is reloaded in both cases.
     */
    private void buyChapterByRose(final String chapterId, final boolean showDialog, final int readStatus, final ChapterBatchBuyListener buyPage) {
        if (TextUtils.isEmpty(chapterId)) {
            DebugLog.throwIfDebug("chapterId cannot to be empty or null");
        }

        // The dialog is created even when showDialog is false; the dismiss calls below act only
        // when it is showing.
        final Dialog dlg = LoadingDialogUtils.createCancelableLoadingDialog(view.getActivity());
        if (showDialog) {
            dlg.show();
        }

        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReadModel.getInstance().buyRose(new ListResultCallback() {
                    @Override
                    public void onSuccess(final List<String> result, List<String> directBuyList) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        ChapterV102 firstChapter = null;
                        // Example: a result of [c1, c2, c3] with chapterId c2 marks c1 and c3 paid
                        // on the view, then passes c2 and the whole list to showChapterPayment. A
                        // returned id whose chapter cannot be read back is skipped.
                        for (int i = 0; i < result.size(); i++) {
                            final String temp = result.get(i);
                            if (temp.equals(chapterId)) {
                                final ChapterV102 finalResult1 = ReadModel.getInstance().getBoughtChapter(temp, bookId);
                                firstChapter = finalResult1;
                            } else {
                                final ChapterV102 finalResult = ReadModel.getInstance().getBoughtChapter(temp, bookId);
                                if (finalResult != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.markChapterPaid(finalResult);
                                        }
                                    });
                                }
                            }
                        }

                        final ChapterV102 finalResult = firstChapter;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalResult != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showChapterPayment(readStatus, showDialog, finalResult, result);
                                        }
                                    });
                                } else {
                                    showToast(context.getString(R.string.tip_bookread_rosebuy_failed));
                                    DebugLog.writeDebugLogTo("buyChapterByRose返回结果中没有包含当前章节，当前章节ID：" + chapterId + "  返回结果：" + result.toString(), "reader.log");
                                }

                                refreshChapterList();
                            }
                        });
                        // The dialog is dismissed and buyPage is told from the callback thread,
                        // not through uiHandler.
                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        if (buyPage != null) {
                            // finalResult is null when the requested chapter was missing from the
                            // result, and the listener receives it as it is.
                            buyPage.onBuySucceeded(readStatus, finalResult, result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message, List<String> result) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        // Error toasts follow showDialog, so the silent purchases started by
                        // readChapter's auto-order path report failures only to their listener.
                        if (showDialog) {
                            showToast(message);
                        }
                        if (buyPage != null) {
                            buyPage.onBuyFailed(readStatus, errorCode, message);
                        }
                    }
                }, bookId, chapterId);
            }
        });

        // addToBookshelf with showToast false flags the view's record as in the bookshelf, and the
        // same record is then handed back to the view through saveRecord.
        final NovelRecord record = view.getRecord();
        if (record != null && !record.isInBookshelf()) {
            addToBookshelf(record, false);
            uiHandler.post(new Runnable() {
                public void run() {
                    view.saveRecord(record);
                }
            });
        }
    }

    /**
     * 刷新章节列表
     */
    private void refreshChapterList() {
        // Reloads the catalog from local storage only. onLoaded stores it and tells the view
        // through onCatalogUpdated; onUpdated and onError do nothing beyond the activity check.
        // Unlike loadCatalog, it stores chapterList on the callback thread and leaves
        // catalogLoaded unchanged.
        ReadModel.getInstance().loadLocalCatalog(new BookshelfCallback() {
            @Override
            public void onLoaded(final List<ChapterCatalog> chapterList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                GenuineReadPresenter.this.chapterList = chapterList;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onCatalogUpdated(chapterList);
                    }
                });
            }

            @Override
            public void onUpdated(List<ChapterCatalog> chapterList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }
        }, bookId);
    }

    /**
     * Buys exactly one chapter through buyChapters, with the id wrapped in a one-item list. The
     * success handler reads the bought chapter from the first id of the list the callback returns,
     * which shadows the local list of the same name. showChapter is called only when that chapter
     * is found, and the catalog is reloaded either way.
     */
    private void buySingleChapter(final String chapterId, final boolean showDialog, final int readStatus, final ChapterBuyListener buyPage) {
        if (TextUtils.isEmpty(chapterId)) {
            DebugLog.throwIfDebug("chapterId cannot to be empty or null");
        }

        final Dialog dlg = LoadingDialogUtils.createCancelableLoadingDialog(view.getActivity());
        if (showDialog) {
            dlg.show();
        }

        final List<String> directBuyList = new ArrayList<>();
        directBuyList.add(chapterId);
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReadModel.getInstance().buyChapters(new ListResultCallback() {
                    @Override
                    public void onSuccess(List<String> result, final List<String> directBuyList) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        final ChapterV102 finalResult = ReadModel.getInstance().getBoughtChapter(directBuyList.get(0), bookId);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalResult != null) {
                                    view.showChapter(readStatus, finalResult);
                                }

                                refreshChapterList();
                            }
                        });

                        // buyPage receives finalResult even when it is null, and it is called from
                        // the callback thread.
                        if (buyPage != null) {
                            buyPage.onBuySucceeded(readStatus, finalResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, final String message, List<String> directBuyList) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        if (showDialog) {
                            showToast(message);
                        }
                        if (buyPage != null) {
                            buyPage.onBuyFailed(readStatus, errorCode, message);
                        }
                    }
                }, bookId, directBuyList, false);
            }
        });

        // As in buyChapterByRose, the book is added to the shelf at once on the calling thread,
        // before the purchase thread reports anything.
        final NovelRecord record = view.getRecord();
        if (record != null && !record.isInBookshelf()) {
            addToBookshelf(record, false);
            uiHandler.post(new Runnable() {
                public void run() {
                    view.saveRecord(record);
                }
            });
        }
    }

    /**
     * Silent buyChapters purchase of one locked chapter, with no dialog or toast. It is used by
     * the auto-order path of preloading and as the fallback when payUnbuyChapter's rose purchase
     * fails. On success the chapter is marked paid and the catalog is reloaded; on failure the
     * view shows the chapter as locked.
     */
    private void unlockChapterAfterPurchase(final UnbuyChapterV102 unbuyChapter) {
        List<String> directBuyList = new ArrayList<>();
        directBuyList.add(unbuyChapter.id);
        ReadModel.getInstance().buyChapters(new ListResultCallback() {
            @Override
            public void onSuccess(List<String> result, final List<String> directBuyList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        ChapterV102 finalResult = ReadModel.getInstance().getBoughtChapter(directBuyList.get(0), bookId);
                        if (finalResult != null) {
                            view.markChapterPaid(finalResult);
                        }
                        refreshChapterList();
                    }
                });
            }

            @Override
            public void onError(int errorCode, final String message, List<String> directBuyList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        view.showUnbuyChapter(unbuyChapter);
                    }
                });
            }
        }, bookId, directBuyList, false);
    }

    /**
     * Tries buyRose first for a locked chapter found while preloading. Any error falls back to
     * unlockChapterAfterPurchase, so the chapter gets one more attempt through buyChapters before
     * it is shown as locked. On success the bought chapter is read from the first id of the
     * returned directBuyList.
     */
    private void payUnbuyChapter(final UnbuyChapterV102 unbuyChapter) {
        ReadModel.getInstance().buyRose(new ListResultCallback() {
            @Override
            public void onSuccess(List<String> result, final List<String> directBuyList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        ChapterV102 finalResult = ReadModel.getInstance().getBoughtChapter(directBuyList.get(0), bookId);
                        if (finalResult != null) {
                            view.markChapterPaid(finalResult);
                        }
                        refreshChapterList();
                    }
                });
            }

            @Override
            public void onError(int errorCode, final String message, List<String> directBuyList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                unlockChapterAfterPurchase(unbuyChapter);
            }
        }, bookId, unbuyChapter.id);
    }

    /**
     * True when readStatus is at most the account balance plus coupons from the stored AssetsInfo.
     * For example, acc 30 and coupon 20 give a limit of 50: 50 returns true and 51 returns false.
     */
    @Override
    public boolean isPageLoaded(int readStatus) {
        AssetsInfo info = UserDataStore.getInstance().getAssetsInfo();
        return readStatus <= info.acc + info.coupon;
    }

    /**
     * This public form shows a success or failure toast. The purchase paths call the private
     * overload with toasts off.
     */
    @Override
    public boolean addToBookshelf(final NovelRecord record) {
        return addToBookshelf(record, true);
    }

    /**
     * On success the view's record, not necessarily temp, is flagged as in the bookshelf. The task
     * handler is told, and a UserShelf stat event is sent with bid -1 for a null record. A failed
     * add only shows the failure toast when one is asked for.
     */
    private boolean addToBookshelf(final NovelRecord temp, boolean showToast) {
        boolean succeed = BookshelfManager.getInstance(context).addRecord(temp);
        if (succeed) {
            if (showToast) {
                showToast(context.getString(R.string.toast_book_detail_activity_add_to_bookshelf_success));
            }
            view.getRecord().setInBookshelf(true);
            TaskHandler.ins().onAddBookshelf();
            HashMap<String, String> map = new HashMap<>();
            map.put("bid", (temp == null) ? "-1" : temp.getBid());
            // Only a page source of type 1 adds the recom_reader origin to the event; every other
            // source sends the bid alone.
            if (pageSource != null && 1 == pageSource.sourceType) {
                map.put("from", "recom_reader");
            }
            StatReporter.reportEventMap(context, "UserShelf", map);
        } else {
            if (showToast) {
                showToast(context.getString(R.string.toast_book_detail_activity_add_to_bookshelf_failed));
            }
        }

        return succeed;
    }

    @Override
    public void loadCatalog(final boolean refreshCache, final boolean buyBook, final boolean fromButton) {
        // Computed before the request, so onLoaded and onUpdated start from the same state.
        // Whichever of them runs first sets catalogLoaded to true, so a later onUpdated reports a
        // refreshed or updated catalog instead of a first load again. Passing buyBook as
        // true forces the first-load path even when a catalog is already held.
        catalogLoaded = chapterList != null && !buyBook;

        ReadModel.getInstance().loadCatalog(new BookshelfCallback() {
            @Override
            public void onLoaded(final List<ChapterCatalog> chapterList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                // The list is stored and the view told on the UI thread. The first delivery is a
                // first load, a button request is a refresh, and otherwise the catalog is
                // updated.
                uiHandler.post(new Runnable() {
                    public void run() {
                        GenuineReadPresenter.this.chapterList = chapterList;
                        //目录没有下载成功, 弹出目录
                        if (!catalogLoaded) {
                            view.onCatalogLoaded(chapterList);
                        } else if(fromButton) {
                            view.onCatalogRefreshed(chapterList);
                        } else {
                            view.onCatalogUpdated(chapterList);
                        }

                        catalogLoaded = true;
                    }
                });
            }

            // Handled exactly like onLoaded. When both callbacks fire, the second one sees
            // catalogLoaded already true and is reported as refreshed or updated, not as a first
            // load.
            @Override
            public void onUpdated(final List<ChapterCatalog> chapterList) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        GenuineReadPresenter.this.chapterList = chapterList;
                        if (!catalogLoaded) {
                            view.onCatalogLoaded(chapterList);
                        } else if (fromButton) {
                            view.onCatalogRefreshed(chapterList);
                        } else {
                            view.onCatalogUpdated(chapterList);
                        }

                        catalogLoaded = true;
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String msg) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                // Before the first successful load, a failure always reaches the view, with a
                // default message if needed. After it, only a button-driven refresh reports the
                // failure; a background update failure is just logged.
                uiHandler.post(new Runnable() {
                    public void run() {
                        String curMsg = msg;
                        if (!catalogLoaded) {
                            if (TextUtils.isEmpty(curMsg)) {
                                curMsg = context.getString(R.string.tip_bookread_catalog_failed);
                            }
                            view.onCatalogLoadFailed(errCode, curMsg);
                        } else if (fromButton) {
                            if (TextUtils.isEmpty(curMsg)) {
                                curMsg = context.getString(R.string.tip_bookread_catalog_refresh_failed);
                            }
                            view.showChapterListFailure(errCode, curMsg);
                        }
                    }
                });
                DebugLog.error(LOG_TAG, "getCatalog##errorCode=" + errCode + "  msg=" + msg);
            }
        }, bookId, false, refreshCache, true);
    }

    /**
     * Queues refreshChapterList on uiHandler instead of running it on the caller's stack.
     */
    @Override
    public void postRefreshChapterList() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshChapterList();
            }
        });
    }

    /**
     * True only for a chapter that is neither free nor bought while the book has no active
     * time-limited record. With a time-limited record, every chapter reports false.
     */
    @Override
    public boolean containsCatalog(ChapterCatalog chapter) {
        return !chapter.isFree && !chapter.isbuyed && purchaseInfo == null;
    }

    /**
     * Hands teardown to ReadModel.cancelSubscriptions. The caches and fields of this presenter are
     * left as they are.
     */
    @Override
    public void clear() {
        ReadModel.getInstance().cancelSubscriptions();
    }

    /**
     * The callback gets the bookmark when ReadModel reports true and null when it reports false; a
     * failure reaches no callback. cachedBookmarks is not updated, so queryBookmark and
     * containsBookmark keep answering from the old list until loadBookmarks runs again.
     */
    @Override
    public void addBookmark(final GenuineBookmark bookmark, final BookmarkContract.BookmarkCheckCallback<GenuineBookmark> callback) {
        ReadModel.getInstance().saveGenuineBookmark(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        callback.onBookmarkAdded(result ? bookmark : null);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }
        }, bookmark);
    }

    /**
     * Same contract as addBookmark: the bookmark is returned on true and null on false, nothing
     * happens on failure, and the cached list keeps the deleted bookmark until the next
     * loadBookmarks.
     */
    @Override
    public void deleteBookmark(final GenuineBookmark bookmark, final BookmarkContract.BookmarkLoadCallback<GenuineBookmark> callback) {
        ReadModel.getInstance().deleteGenuineBookmark(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        callback.onBookmarkDeleted(result ? bookmark : null);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }
        }, bookmark);
    }

    /**
     * With a non-empty cache, the callback runs at once on the caller's thread, and the match is
     * decided by indexOf, that is by GenuineBookmark equality. An empty or missing cache sends the
     * query to ReadModel, whose answer arrives later through uiHandler.
     */
    @Override
    public void queryBookmark(final GenuineBookmark bookmark, final BookmarkContract.BookmarkQueryCallback<GenuineBookmark> callback) {
        if (cachedBookmarks != null && !cachedBookmarks.isEmpty()) {
            int index = cachedBookmarks.indexOf(bookmark);
            callback.onBookmarkFound(index >= 0 ? cachedBookmarks.get(index) : null);
        } else {
            ReadModel.getInstance().queryGenuineBookmark(new ResultCallback<GenuineBookmark>() {
                @Override
                public void onSuccess(final GenuineBookmark result) {
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                        return;
                    }

                    uiHandler.post(new Runnable() {
                        public void run() {
                            callback.onBookmarkFound(result);
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                        return;
                    }
                }
            }, bookmark);
        }
    }

    /**
     * Synchronous either way. Without a non-empty cache, the ReadModel lookup runs on the calling
     * thread.
     */
    @Override
    public boolean containsBookmark(GenuineBookmark bookmark) {
        boolean contains = false;
        if (cachedBookmarks != null && !cachedBookmarks.isEmpty()) {
            contains = cachedBookmarks.indexOf(bookmark) >= 0;
        } else {
            GenuineBookmark existed = ReadModel.getInstance().findGenuineBookmark(bookmark);
            contains = existed != null;
        }

        return contains;
    }

    /**
     * Opens the bookmarked chapter at read status 4 with its saved offset. readChapter passes the
     * offset on only for statuses 4 and 5.
     */
    @Override
    public void showBookmark(GenuineBookmark genuineBookmark) {
        readChapter(genuineBookmark.chapterId, 4, genuineBookmark.chapterOffset);
    }

    /**
     * The list is stored before it is posted, so a query made right after success already sees the
     * cache. An empty result keeps later queries going to ReadModel, and a failure leaves the
     * previous cache in place.
     */
    @Override
    public void loadBookmarks(final BookmarkContract.BookmarkListCallback callback) {
        ReadModel.getInstance().queryGenuineBookmarks(new ResultCallback<List<GenuineBookmark>>() {
            @Override
            public void onSuccess(final List<GenuineBookmark> result) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                cachedBookmarks = result;
                uiHandler.post(new Runnable() {
                    public void run() {
                        callback.onBookmarksLoaded(result);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }
        }, bookId);
    }

    /**
     * A search hit opens its chapter at read status 5 with the hit's offset, the other status that
     * readChapter hands to updateChapterLevel.
     */
    @Override
    public void applySearch(SearchText text) {
        readChapter(text.chapterId, 5, text.chapterOffset);
    }

    /**
     * Requires the catalog: with no chapterList or an empty id, nothing is requested. A null count
     * is dropped, and a count for a chapter not in the catalog is neither cached nor shown.
     */
    @Override
    public void loadCommentCount(final String chapterId) {
        if (!TextUtils.isEmpty(chapterId) && chapterList != null) {
            ReadModel.getInstance().loadCommentCount(new ResultCallback<Integer>() {
                @Override
                public void onSuccess(final Integer result) {
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity()) || result == null) {
                        return;
                    }

                    int index = chapterList.indexOf(new ChapterCatalog(chapterId));
                    if (index >= 0) {
                        // The catalog index is passed along with the id to the 8-entry cache that
                        // getCommentCount reads.
                        commentCounts.put(index, chapterId, result);
                        uiHandler.post(new Runnable() {
                            public void run() {
                                view.onCountLoaded(result);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                        return;
                    }
                }
            }, chapterId);
        }
    }

    /**
     * Reports through the same onCountLoaded as comment counts, showing a null count as 0. Nothing
     * is cached, so each call makes a new request.
     */
    @Override
    public void loadRewardCount() {
        ReadModel.getInstance().loadRewardCount(new ResultCallback<Integer>() {
            @Override
            public void onSuccess(final Integer result) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        view.onCountLoaded(result == null ? 0 : result);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }
        }, bookId);
    }

    /**
     * Returns -1 when the chapter's count is not in the 8-entry cache, whether it was never loaded
     * or was evicted.
     */
    @Override
    public int getCommentCount(String chapterId) {
        Integer integer = commentCounts.get(chapterId);
        return integer == null ? -1 : integer;
    }

    /**
     * Logged-out users are sent to login with from-code 23 instead of getting the dialog.
     * Otherwise the reward dialog targets the given user with source type 4, while rewardBook uses
     * type 3.
     */
    @Override
    public void rewardUser(String user_id, String nickname) {
        if(!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFrom(view.getActivity(), 23);
        } else {
            RewardDialog rewardDialog = new RewardDialog(view.getActivity(), user_id, nickname, new BookDetailSource(4, ""));
            rewardDialog.show();
        }
    }

    /**
     * Plain chapter opens start at offset 0, and that offset is dropped unless the status is 4 or
     * 5.
     */
    @Override
    public void readChapter(final String chapterId, int currStatus) {
        readChapter(chapterId, currStatus, 0);
    }

    /**
     * Loads one chapter's content after finding it in the catalog by id; an unknown id or a
     * missing catalog ends quietly. A bought chapter is shown directly. A locked one is bought
     * automatically when the record has auto-order on; otherwise the locked page is shown. The
     * neighbouring chapters are preloaded after any non-empty result.
     */
    private void readChapter(final String chapterId, final int readStatus, final int offset) {
        if (!TextUtils.isEmpty(chapterId) && chapterList != null) {
            ChapterCatalog temp = new ChapterCatalog();
            temp.id = chapterId;

            // The lookup depends on ChapterCatalog equality matching a probe that holds only the
            // id, as with the new ChapterCatalog(id) probes used elsewhere in this class.
            int index = chapterList.indexOf(temp);
            if (index >= 0) {
                DebugLog.info(LOG_TAG, "readChapter##chapterId=" + chapterId + "  readStatus=" + readStatus + "  offset=" + offset);

                final List<ChapterCatalog> currentChapterList = new ArrayList<ChapterCatalog>();
                currentChapterList.add(chapterList.get(index));
                ReadModel.getInstance().loadChapterContent(new ChapterLoadCallback() {
                    @Override
                    public boolean isLoading() {
                        return true;
                    }

                    @Override
                    public boolean hasMoreChapters() {
                        return true;
                    }

                    @Override
                    public void onLoaded(final List<IChapterV102> chapterContentV102List, List<ChapterCatalog> tempChapterList, boolean isFinished) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        uiHandler.post(new Runnable() {
                            public void run() {
                                // An empty content list skips both the view update and the
                                // neighbour preload.
                                if (chapterContentV102List == null || chapterContentV102List.isEmpty()) {
                                    return;
                                }

                                // Only the first item is examined because exactly one chapter was
                                // requested.
                                if (chapterContentV102List.get(0).isbuyed) {
                                    ChapterV102 temp = (ChapterV102) chapterContentV102List.get(0);
                                    // Statuses 4 and 5 come from showBookmark and applySearch and
                                    // keep their offset; any other status ends in
                                    // updateChapterPrice.
                                    if (readStatus == 4 || readStatus == 5) {
                                        view.updateChapterLevel(temp, readStatus, offset);
                                    } else {
                                        view.updateChapterPrice(temp, readStatus);
                                    }
                                } else if (view.getRecord().isAutoOrder()) {
                                    AssetsInfo acc = UserDataStore.getInstance().getAssetsInfo();
                                    // Roses are tried first only when the rose balance plus rose
                                    // coupons is above zero, isGenderMatched is false and the
                                    // record's read status is 2. For example, rose 0 and
                                    // rose_coupon 2 at status 2 qualify. Otherwise a single
                                    // buyChapters purchase is tried.
                                    if (acc.rose_coupon + acc.rose > 0 && !UserAccountManager.getInstance().isGenderMatched() && view.getRecord().getReadStatus() == 2) {
                                        buyChapterByRose(chapterId, false, readStatus, new ChapterBatchBuyListener() {
                                            @Override
                                            public void onBuySucceeded(int readStatus, ChapterV102 finalResult1, List<String> directBuyList) {

                                            }

                                            @Override
                                            public void onBuyFailed(int readStatus, int errorCode, String message) {
                                                buySingleChapter(chapterId, false, readStatus, new ChapterBuyListener() {
                                                    @Override
                                                    public void onBuyFailed(int readStatus, int errorCode, String message) {
                                                        uiHandler.post(new Runnable() {
                                                            public void run() {
                                                                UnbuyChapterV102 temp = (UnbuyChapterV102) chapterContentV102List.get(0);
                                                                view.showUnbuyChapterAt(temp, readStatus);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onBuySucceeded(int readStatus, ChapterV102 finalResult) {

                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        buySingleChapter(chapterId, false, readStatus, new ChapterBuyListener() {
                                            @Override
                                            public void onBuyFailed(int readStatus, int errorCode, String message) {
                                                uiHandler.post(new Runnable() {
                                                    public void run() {
                                                        UnbuyChapterV102 temp = (UnbuyChapterV102) chapterContentV102List.get(0);
                                                        view.showUnbuyChapterAt(temp, readStatus);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onBuySucceeded(int readStatus, ChapterV102 finalResult) {

                                            }
                                        });
                                    }
                                } else {
                                    // Without auto-order, no purchase is attempted and the view
                                    // gets the locked chapter for this read status.
                                    UnbuyChapterV102 temp = (UnbuyChapterV102) chapterContentV102List.get(0);
                                    view.showUnbuyChapterAt(temp, readStatus);
                                }

                                preloadNearbyChapters(index);
                            }
                        });
                    }

                    // Errors go to showChapterContent with the chapter id and read status, using
                    // the local chapter-failed text when the message is empty.
                    @Override
                    public void onError(final int errorCode, final String message, List<ChapterCatalog> tempChapterList) {
                        if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                            return;
                        }

                        DebugLog.info(LOG_TAG, "readChapter###errorCode=" + errorCode + "  msg=" + message);
                        uiHandler.post(new Runnable() {
                            public void run() {
                                String curMsg = message;
                                if (TextUtils.isEmpty(curMsg)) {
                                    curMsg = context.getString(R.string.tip_bookread_chapter_failed);
                                }
                                view.showChapterContent(readStatus, chapterId, errorCode, curMsg);
                            }
                        });
                    }
                }, bookId, currentChapterList, true, false);
            }
        }
    }

    /**
     * Runs on DefaultThreadPool and does nothing if the catalog is gone or the index is -1. It
     * fetches the comment counts of the neighbouring chapters and their content.
     */
    private void preloadNearbyChapters(final int chapterIndex) {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (chapterList != null && chapterIndex != -1) {
                    // Auto-order decides the window. With it, only the next chapter is preloaded,
                    // so automatic purchases reach one chapter ahead. Without it, the previous
                    // chapter and the next three are preloaded.
                    final boolean autoOrder = view.getRecord() != null && view.getRecord().isAutoOrder();
                    List<ChapterCatalog> preLoadChapters = new ArrayList<ChapterCatalog>();

                    if (autoOrder) {
                        for (int i = 1; i <= 1; i++) {
                            // With i fixed at 1 and a non-negative index, the test reduces to
                            // chapterIndex + 1 < size. For index 8 in a 10-chapter list, chapter 9
                            // is preloaded; for index 9, nothing is.
                            if (chapterIndex + 1 >= 0 && chapterIndex < chapterList.size() - i) {
                                preLoadChapters.add(chapterList.get(chapterIndex + i));
                                loadCommentCountIfAbsent(chapterList.get(chapterIndex + i));
                            }
                        }
                    } else {
                        // Example without auto-order: index 5 in a 7-chapter list adds 4, then 6;
                        // offsets 2 and 3 fail the size check. Index 0 has no previous chapter.
                        if (chapterIndex > 0 && chapterIndex - 1 < chapterList.size()) {
                            preLoadChapters.add(chapterList.get(chapterIndex - 1));
                            loadCommentCountIfAbsent(chapterList.get(chapterIndex - 1));
                        }

                        for (int i = 1; i <= 3; i++) {
                            if (chapterIndex < chapterList.size() - i) {
                                preLoadChapters.add(chapterList.get(chapterIndex + i));
                                loadCommentCountIfAbsent(chapterList.get(chapterIndex + i));
                            }
                        }
                    }

                    // All selected chapters go in one loadChapterContent call. The call is made
                    // even when the selection is empty, for example for the last chapter with
                    // auto-order on.
                    ReadModel.getInstance().loadChapterContent(new ChapterLoadCallback() {
                        @Override
                        public boolean isLoading() {
                            return true;
                        }

                        @Override
                        public boolean hasMoreChapters() {
                            return true;
                        }

                        @Override
                        public void onLoaded(final List<IChapterV102> result, List<ChapterCatalog> directBuyList, boolean allDownloaded) {
                            if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                                return;
                            }

                            uiHandler.post(new Runnable() {
                                public void run() {
                                    if (result == null || result.isEmpty()) {
                                        return;
                                    }

                                    // Each result is routed by its state. Bought ones are marked
                                    // paid. Locked ones are either bought with the same rose rule
                                    // as readChapter or, without auto-order, shown as locked.
                                    for (IChapterV102 tempChapter : result) {
                                        if (tempChapter.isbuyed) {
                                            ChapterV102 temp = (ChapterV102) tempChapter;
                                            view.markChapterPaid(temp);
                                        } else if (tempChapter instanceof UnbuyChapterV102) {
                                            UnbuyChapterV102 temp = (UnbuyChapterV102) tempChapter;
                                            if (autoOrder) {
                                                AssetsInfo acc = UserDataStore.getInstance().getAssetsInfo();
                                                if (acc.rose_coupon + acc.rose > 0 && !UserAccountManager.getInstance().isGenderMatched() && view.getRecord().getReadStatus() == 2) {
                                                    payUnbuyChapter(temp);
                                                } else {
                                                    unlockChapterAfterPurchase(temp);
                                                }
                                            } else {
                                                view.showUnbuyChapter(temp);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String message, List<ChapterCatalog> tempChapterList) {
                            if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                                return;
                            }
                        }
                    }, bookId, preLoadChapters, true, false);
                }
            }

            // Fetches a count only on a cache miss. The count is stored only if the chapter is
            // still in chapterList when the reply arrives. The view is not told; getCommentCount
            // sees the value later.
            private void loadCommentCountIfAbsent(final ChapterCatalog chapter) {
                Integer integer = commentCounts.get(chapter.id);
                if (integer == null) {
                    ReadModel.getInstance().loadCommentCount(new ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(final Integer result) {
                            if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                                return;
                            }

                            int newChapterIndex = chapterList.indexOf(new ChapterCatalog(chapter.id));
                            if (newChapterIndex >= 0) {
                                commentCounts.put(newChapterIndex, chapter.id, result);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                                return;
                            }
                        }
                    }, chapter.id);
                }
            }
        });
    }

    /**
     * Reads the bookshelf record fresh on each call. It is null when the book is not stored
     * locally, which loadRecord treats as a new book.
     */
    @Override
    public NovelRecord getRecord() {
        return BookshelfManager.getInstance(BaseApplication.getInstance()).getRecord(bookId);
    }

    /**
     * Starts the end-page recommendation load and, for gender-matched users, the friend
     * recommendations. It then syncs the view's record under the same recordLoading guard that
     * loadRecord uses.
     */
    @Override
    public void preloadEndpage() {
        EndpageLoader loader = new EndpageLoader();
        loader.loadEndpageRecommend(bookId);
        if(UserAccountManager.getInstance().isGenderMatched()) {
            loader.loadPhotoRecommendFriends(null);
        }

        syncRecordFromServer(view.getRecord());
    }

    /**
     * The dialog targets the book itself, using bookId and the name from the view's record, so for
     * logged-in users the view must hold a record here.
     */
    @Override
    public void rewardBook() {
        if(!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFrom(view.getActivity(), 23);
        } else {
            RewardDialog rewardDialog = new RewardDialog(view.getActivity(), bookId, view.getRecord().getBookName(), new BookDetailSource(3, ""));
            rewardDialog.show();
        }
    }

    /**
     * Loads the book's batch-pay discount. The view shows it only when the discount is open and
     * has at least one config; any other reply, or a failure, leaves the view unchanged.
     */
    @Override
    public void refreshTheme() {
        ReadModel.getInstance().loadBatchPayDiscount(new ResultCallback<BatchPayDiscount>() {
            @Override
            public void onSuccess(final BatchPayDiscount discount) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        if (discount.isOpenDiscount() && discount.configs != null && !discount.configs.isEmpty()) {
                            view.showBatchDiscount(discount);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }
        }, bookId);
    }

    /**
     * Pays for the chapter range from startIndex to endIndex through batchPayChapters behind a
     * loading dialog. On success, the chapter named by chapterId is marked read, the book joins
     * the shelf and a success toast appears. The dialog is dismissed and the catalog reloaded from
     * the callback thread, while the view updates go through uiHandler.
     */
    @Override
    public void updateChapterProgress(final int type, final String chapterId, int startIndex, int endIndex) {
        final Dialog dlg = LoadingDialogUtils.createCancelableLoadingDialog(view.getActivity());
        dlg.show();

        ReadModel.getInstance().batchPayChapters(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    public void run() {
                        ChapterV102 finalResult = ReadModel.getInstance().getBoughtChapter(chapterId, bookId);
                        if (finalResult != null) {
                            view.markChapterRead(finalResult);
                        }

                        NovelRecord record = view.getRecord();
                        if (record != null && !record.isInBookshelf()) {
                            addToBookshelf(record, false);
                            view.saveRecord(record);
                        }
                        ToastUtils.showToast(context, R.string.tip_bookread_batchbuy_succeed);
                    }
                });

                dlg.dismiss();

                refreshChapterList();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                dlg.dismiss();
                ToastUtils.showToast(context, message);
            }
        }, bookId, chapterId, startIndex, endIndex);
    }

    /**
     * Buys the remaining chapters through payAllRemainChapters, starting from chapterData, behind
     * a loading dialog. chapterList must already be loaded, because indexOf is called on it
     * directly. A chapter that is not in the catalog ends the call without a request.
     */
    @Override
    public void setChapterStatus(int totalFree, ChapterCatalog chapterData) {
        final int index = chapterList.indexOf(chapterData);
        if (index >= 0) {
            final Dialog dlg = LoadingDialogUtils.createCancelableLoadingDialog(view.getActivity());
            dlg.show();

            ReadModel.getInstance().payAllRemainChapters(new ChapterLoadCallback() {
                @Override
                public boolean isLoading() {
                    return true;
                }

                @Override
                public boolean hasMoreChapters() {
                    return false;
                }

                @Override
                public void onLoaded(final List<IChapterV102> result, List<ChapterCatalog> directBuyList, boolean isFinished) {
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                        return;
                    }

                    // The dialog is closed before the empty check, so an empty result still clears
                    // it.
                    dlg.dismiss();
                    if (result == null || result.isEmpty()) {
                        return;
                    }

                    uiHandler.post(new Runnable() {
                        public void run() {
                            ChapterV102 finalResult = (ChapterV102) result.get(0);
                            view.markChapterRead(finalResult);
                            refreshChapterList();
                            // After the bulk purchase, the neighbours around the same index are
                            // preloaded again, so the view receives their bought state.
                            preloadNearbyChapters(index);

                            NovelRecord record = view.getRecord();
                            if (record != null && !record.isInBookshelf()) {
                                addToBookshelf(record, false);
                                view.saveRecord(record);
                            }
                            ToastUtils.showToast(context, R.string.tip_bookread_batchbuy_succeed);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, final String message, List<ChapterCatalog> tempChapterList) {
                    if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                        return;
                    }

                    dlg.dismiss();
                    ToastUtils.showToast(context, message);
                }
            }, bookId, chapterData);
        }
    }

    /**
     * Drops the avatar from both caches, so its qid can be picked again and the chapter fetches a
     * new avatar on its next loadNearbyAvatars.
     */
    @Override
    public void forgetAvatar(String chapterId, AvatarListData data) {
        this.avatarQidCache.remove(data.qid);
        avatarDataCache.remove(chapterId);
    }

    /**
     * An avatar appears on a chapter only when several conditions hold: the catalog is loaded, the
     * user is gender-matched, the nearby timer has passed, and the reader is deep enough, at index
     * 20 or more for a new book and 10 or more otherwise. For example, index 15 qualifies a book
     * that already had a local record, but not a new one.
     */
    @Override
    public void loadNearbyAvatars(final String chapterId) {
        if(chapterList != null && !chapterList.isEmpty() && !TextUtils.isEmpty(chapterId)) {
            if(UserAccountManager.getInstance().isGenderMatched()) {
                //从未拉取过或距上次超过48小时才拉附近好友
                long registerTime = AppConfigStore.getInstance().getLastClickReaderNearby();
                if((registerTime <= 0 || System.currentTimeMillis() - registerTime > 172800000L)) {
                    int chapterIndex = chapterList.indexOf(new ChapterCatalog(chapterId));
                    if(chapterIndex >= 0) {
                        if ((newBook && chapterIndex >= 20) || (!newBook && chapterIndex >= 10)) {
                            AvatarListData listData = avatarDataCache.get(chapterId);

                            //已经拉取过信息不用重复拉取
                            if(listData != null) {
                                // A cached avatar for this chapter is shown at once on the calling
                                // thread, without a request.
                                view.showUserAvatars(chapterId, listData);
                            } else {
                                LocationBean locationBean = AppConfigStore.getInstance().getLocationInfo();
                                AvatarListParam param = new AvatarListParam();
                                // Without a stored location, the coordinates stay at the
                                // parameter's defaults.
                                if (locationBean != null) {
                                    param.x = locationBean.getLongitude();
                                    param.y = locationBean.getLatitude();
                                }
                                SocialApi.getAvatarList(new HttpResponseListener<AvatarListResult>(
                                        AvatarListResult.class, new HttpResponseListener.ResponseCallback() {
                                    @Override
                                    public void onSuccessResponse(Object result) {
                                        handleResult((AvatarListResult)result);
                                    }

                                    @Override
                                    public void onFailedResponse(HttpBaseFailedResult result) {
                                        if(view == null || ActivityUtils.isActivityFinished(view.getActivity())){
                                            return;
                                        }
                                    }

                                    public void handleResult(final AvatarListResult result) {
                                        if(view == null || ActivityUtils.isActivityFinished(view.getActivity()))
                                            return;

                                        if(result != null && result.dataJson != null) {
                                            final List<AvatarListData> list = result.dataJson.list;
                                            if(list != null && !list.isEmpty()) {
                                                uiHandler.post(new Runnable() {
                                                    public void run() {
                                                        // The first avatar whose qid has not been shown
                                                        // wins. For example, qids A, B and C with A already
                                                        // shown give B.
                                                        AvatarListData bestData = null;
                                                        for (AvatarListData data : list) {
                                                            if (avatarQidCache.get(data.qid) == null) {
                                                                bestData = data;
                                                                break;
                                                            }
                                                        }

                                                        //没有可以展示的头像，清除已经展示过的缓存并展示第一个
                                                        if (bestData == null) {
                                                            avatarQidCache.clear();
                                                            bestData = list.get(0);
                                                        }

                                                        avatarQidCache.put(bestData.qid, bestData);
                                                        // The index is looked up again because the catalog
                                                        // may have been replaced during the request. If the
                                                        // chapter is gone, the avatar is still shown but not
                                                        // cached.
                                                        int chapterIndex = chapterList.indexOf(new ChapterCatalog(chapterId));
                                                        if(chapterIndex >= 0) {
                                                            avatarDataCache.put(chapterIndex, chapterId, bestData);
                                                        }
                                                        view.showUserAvatars(chapterId, bestData);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }), context, param, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a random item from the stored footer config only when that config was fetched today
     * and fewer than 3 items have been returned today; each such return increments and saves
     * showedCount. Once 3 items have been returned, it returns null without fetching. With no
     * config, or one from another day, it starts a fetch and returns null, so an item appears only
     * on a later call.
     */
    @Override
    public FooterConfigItem getFooterConfig() {
        FooterConfigItem item = null;

        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
        FooterConfig footerConfig = readConfig.getFooterConfig();
        if(footerConfig != null && footerConfig.list != null && !footerConfig.list.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            int cYear = calendar.get(Calendar.YEAR);
            int cMonth = calendar.get(Calendar.MONTH) + 1;
            int cDate = calendar.get(Calendar.DATE);

            calendar.setTimeInMillis(footerConfig.lastUpdateData);
            int sYear = calendar.get(Calendar.YEAR);
            int sMonth = calendar.get(Calendar.MONTH) + 1;
            int sDate = calendar.get(Calendar.DATE);

            // Year, month and day are compared separately, so the quota resets at local midnight,
            // not 24 hours after the fetch.
            if (cYear == sYear && cMonth == sMonth && cDate == sDate) {
                if (footerConfig.showedCount >= 3) {
                    return item;
                }
                footerConfig.showedCount++;
                UserDataStore.getInstance().saveReadConfig(readConfig);

                //随机返回其中一项
                int randomIndex = 0;
                if(footerConfig.list.size() > 1) {
                    // With 4 items, nextInt(4) picks an index from 0 to 3; a single item is always
                    // index 0.
                    randomIndex = new Random().nextInt(footerConfig.list.size());
                }
                return footerConfig.list.get(randomIndex);
            }
        }

        //没有配置或已隔天时重新拉取终页配置
        ReadModel.getInstance().loadFooterConfig(new ResultCallback<FooterConfig>() {
            @Override
            public void onSuccess(FooterConfig result) {
                if(view == null || ActivityUtils.isActivityFinished(view.getActivity())){
                    return;
                }

                // A fresh config is stamped with the current time and starts the day's count at 0,
                // so it becomes usable on the next call.
                result.lastUpdateData = System.currentTimeMillis();
                result.showedCount = 0;

                ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
                readConfig.setFooterConfig(result);
                UserDataStore.getInstance().saveReadConfig(readConfig);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }
            }
        });

        return item;
    }

    /**
     * Overwrites the month and recommend counts on the existing BookTicket. A failure or a reply
     * without data keeps the previous values.
     */
    @Override
    public void loadTicketInfo() {
        BookTicketParam param = new BookTicketParam();
        param.bookId = bookId;
        BookstoreApi.getBookTicketInfo(new HttpResponseListener<GetBookTicketInfoResult>(GetBookTicketInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleResult((GetBookTicketInfoResult) result);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failure) {

            }

            public void handleResult(final GetBookTicketInfoResult result) {
                if (view == null || ActivityUtils.isActivityFinished(view.getActivity())) {
                    return;
                }

                if (result != null && result.dataJson != null) {
                    GenuineReadPresenter.this.bookTicket.monthTicket = result.dataJson.monthTickets;
                    GenuineReadPresenter.this.bookTicket.recomTicket = result.dataJson.recomTickets;
                }
            }
        }), context, param);
    }

    @Override
    public BookTicket getTicket() {
        return this.bookTicket;
    }

    /**
     * Adds cast votes locally, so getTicket reflects them without a reload. Kinds other than month
     * and recommend tickets are ignored.
     */
    public void addTicket(int ticketKind, int ticketCount) {
        if(bookTicket == null) {
            bookTicket = new BookTicket();
        }
        if (ticketKind == VoteDialog.VoteType.TYPE_MONTH_TICKET) {//月票
            bookTicket.monthTicket += ticketCount;
        } else if (ticketKind == VoteDialog.VoteType.TYPE_RECOMMEND_TICKET){//荐票
            bookTicket.recomTicket += ticketCount;
        }
    }

    /**
     * Same null test that containsCatalog uses. setPurchaseInfo can replace the record until the
     * next loadRecord reloads it from TimeLimitedManager.
     */
    public boolean hasPurchaseInfo() {
        return purchaseInfo != null;
    }

    public void setPurchaseInfo(TimeLimitedRecord info) {
        purchaseInfo = info;
    }

    public TimeLimitedRecord getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * Result hooks for buySingleChapter. Both are called from the purchase callback thread, not
     * through uiHandler.
     */
    interface ChapterBuyListener {
        void onBuySucceeded(int readStatus, ChapterV102 finalResult);
        void onBuyFailed(int readStatus, int errorCode, String message);

    }

    /**
     * Hooks for buyChapterByRose, which also passes the ids bought in the same purchase. As in
     * ChapterBuyListener, they run on the callback thread.
     */
    interface ChapterBatchBuyListener {
        void onBuySucceeded(int readStatus, ChapterV102 finalResult, List<String> result);
        void onBuyFailed(int readStatus, int errorCode, String message);
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onProgress(boolean b, int i, int i2) {

    }

    /**
     * A count above zero picks the message that includes the book name, sumCount and count; zero
     * picks the message with the name alone.
     */
    @Override
    public void onFinished(int count, int sumCount) {
        if(count > 0) {
            ToastUtils.showToast(context, context.getString(R.string.do_cache_success, bookName, sumCount, count));
        } else {
            ToastUtils.showToast(context, context.getString(R.string.do_cache_success_nofail, bookName));
        }
    }
}
