/*
 * Central data access for the reader. A single lazily created instance owns the catalog, bookmark
 * and local-book DAOs, plus a memory-and-disk chapter cache keyed by chapter id and book id.
 * Network operations build a params object, wrap a response callback in an HttpResponseListener
 * and send it through BookshelfApi; results reach the caller's callback, often on a pool thread.
 * Cached chapter content is reused only when ownership, purchase state and expiry agree with the
 * catalog; otherwise it is fetched, re-encoded and cached. Purchase responses are applied by
 * ChapterBuyCallback and BuyRoseCallback, and observed database queries keep RxJava subscriptions
 * until cancelSubscriptions.
 */
package com.zaldeto.reader.bookshelf.chapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.baselib.utils.DesCryptUtils;
import com.zaldeto.baselib.utils.TxtUtils;
import com.zaldeto.baselib.utils.cache.MemoryDiskCache;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookshelf.dao.LocalBookmarkDAO;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.chapter.item.GenuineBookmark;
import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscount;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountParams;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountResult;
import com.zaldeto.reader.bookshelf.mapping.BatchPayParams;
import com.zaldeto.reader.bookshelf.mapping.ChapterBuyParamsV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterBuyResultV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterListBookInfo;
import com.zaldeto.reader.bookshelf.mapping.ChapterListParams;
import com.zaldeto.reader.bookshelf.mapping.ChapterListResult;
import com.zaldeto.reader.bookshelf.mapping.ChapterReadParamsV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterReadResultV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.FooterConfig;
import com.zaldeto.reader.bookshelf.mapping.GenuineCatalog;
import com.zaldeto.reader.bookshelf.mapping.GetCommentCountByChapterParam;
import com.zaldeto.reader.bookshelf.mapping.GetCommentCountByChapterResult;
import com.zaldeto.reader.bookshelf.mapping.GetFooterConfigResult;
import com.zaldeto.reader.bookshelf.mapping.GetRewardCountParam;
import com.zaldeto.reader.bookshelf.mapping.GetRewardCountResult;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;
import com.zaldeto.reader.bookshelf.mapping.PayAllRemainChapterParams;
import com.zaldeto.reader.bookshelf.mapping.PayBuyRoseParams;
import com.zaldeto.reader.bookshelf.mapping.PayBuyRoseResult;
import com.zaldeto.reader.bookshelf.mapping.UnbuyChapterV102;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.callback.ResultCallback;
import com.zaldeto.reader.me.mapping.AssetsInfo;

import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class ReadModel {
    private static final String TAG = "ReadModel";
    /**
     * Package-visible so that the purchase appliers can mark chapters bought.
     */
    final com.zaldeto.reader.bookshelf.dao.CatalogDAO catalogDao;
    /**
     * Shared with the purchase appliers and read as get(chapterId, bookId). loadChapterContent
     * casts bought entries to ChapterV102 and unbought ones to UnbuyChapterV102, and tags each
     * entry it stores with the requesting user id.
     */
    final MemoryDiskCache<String, IChapterV102> chapterCache;
    private static ReadModel instance;
    private final LocalBookmarkDAO localBookmarkDao;
    private final com.zaldeto.reader.bookshelf.dao.GenuineBookmarkDAO genuineBookmarkDao;
    private final Context context;
    private final com.zaldeto.reader.bookshelf.dao.LocalBookDAO localBookDao;
    /**
     * Collects every RxJava subscription made by the observing queries. Bookmark queries append to
     * it from pool threads and queryLocalCatalog from the calling thread; only cancelSubscriptions
     * empties it.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    private ReadModel(Context context) {
        this.context = context;
        this.catalogDao = new com.zaldeto.reader.bookshelf.dao.CatalogDAO(context);
        this.localBookmarkDao = new LocalBookmarkDAO(context);
        this.genuineBookmarkDao = new com.zaldeto.reader.bookshelf.dao.GenuineBookmarkDAO(context);
        this.localBookDao = new com.zaldeto.reader.bookshelf.dao.LocalBookDAO(context);
        // Chapters are cached under AppConstants.bookCacheDir; evictChapterCache removes all of a
        // book's entries by its id.
        this.chapterCache = new MemoryDiskCache<>(
                com.zaldeto.reader.common.config.AppConstants.bookCacheDir,
                4
        );
    }

    /**
     * Built on the first call from the application context, so callers never pass a Context; later
     * calls return the same object.
     */
    public static ReadModel getInstance() {
        if (instance == null) {
            instance = new ReadModel(ZaldeToApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Fetches the footer configuration and hands the parsed dataJson to the callback. Otherwise it
     * calls onFailed with the server status, or with code 20002 when the body is missing.
     */
    public void loadFooterConfig(final ResultCallback<FooterConfig> callback) {
        HttpResponseListener listener = new HttpResponseListener<>(GetFooterConfigResult.class, new HttpResponseListener.ResponseCallback() {

            @Override
            public void onSuccessResponse(final Object result) {
                handleResult((GetFooterConfigResult) result);
            }

            public void handleResult(GetFooterConfigResult result) {
                if (result != null && result.dataJson != null) {
                    if (callback != null) {
                        callback.onSuccess(result.dataJson);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    }
                }

            }

            @Override
            public void onFailedResponse(final HttpBaseFailedResult failedResult) {
                if (callback != null) {
                    callback.onFailed(failedResult.getStatusCode(), failedResult.getReason());
                }
            }

        });

        BookshelfApi.getFooterConfig(
                listener,
                context
        );
    }
    /**
     * 买玫瑰
     * @param chapterId 用来盛放当前章节id
     */
    public void buyRose(final ListResultCallback callback, String bookId, String chapterId) {
        // The single chapter id is wrapped in a list, so the not-logged-in error and the purchase
        // callbacks report the same list shape as buyChapters.
        String userId = UserDataStore.getInstance().getUserInfor().userId;
        List<String> chapterIds = new ArrayList<>();
        chapterIds.add(chapterId);
        // An empty user id with a callback present ends here with code 10001 and the not-logged-in
        // message, and no request is sent.
        if (TextUtils.isEmpty(userId) && callback != null) {
            callback.onError(10001, context.getString(R.string.toast_not_login), chapterIds);
        } else {
            PayBuyRoseParams buyRoseParams = new PayBuyRoseParams();
            buyRoseParams.bookId = bookId;
            buyRoseParams.chapterId = chapterId;
            // The response is parsed as PayBuyRoseResult. On success BuyRoseApplier applies it,
            // updating balances, the chapter cache and the catalog before calling back.
            BookshelfApi.payBuyRose(
                    new BuyRoseRequest(bookId, userId, chapterIds, callback),
                    context,
                    buyRoseParams
            );
        }
    }

    /**
     * Binds the PayBuyRoseResult parse type to a BuyRoseCallback that captures this model, the
     * book, the user and the requested ids.
     */
    class BuyRoseRequest extends HttpResponseListener<PayBuyRoseResult> {
        BuyRoseRequest(String bookId, String userId, @Nullable List<String> chapterIds, ListResultCallback callback) {
            super(PayBuyRoseResult.class, new BuyRoseCallback(ReadModel.this, bookId, userId, callback, chapterIds));
        }
    }

    /**
     * @param chapterIds 理应传入同一本书的章节，这一点需调用者保证！！！
     */
    public void buyChapters(final ListResultCallback callback, final String bookId, final List<String> chapterIds, boolean needBalance) {
        // The user id is read once here and carried by the callback, so the ownership checks after
        // the purchase compare against the user who started it.
        final String userId = UserDataStore.getInstance().getUserInfor().userId;
        if (TextUtils.isEmpty(userId) && callback != null) {
            callback.onError(10001, context.getString(R.string.toast_not_login), chapterIds);
        } else {
            ChapterBuyParamsV102 buyParams = new ChapterBuyParamsV102();
            buyParams.bookId = bookId;
            // The params object joins the ids into a single string, and the whole list is sent
            // under one bookId.
            buyParams.chapterIds = buyParams.createChapterIdsString(chapterIds);
            // needBalance is only passed through to BookshelfApi.
            BookshelfApi.buyChapterV102(
                    new ChapterBuyRequest(bookId, userId, chapterIds, callback),
                    context,
                    buyParams,
                    needBalance
            );
        }
    }

    /**
     * Used by buyChapters, batchPayChapterList and batchPayChapters. In batchPayChapters the
     * requested ids are null and the listener is an adapter.
     */
    class ChapterBuyRequest extends HttpResponseListener<ChapterBuyResultV102> {
        ChapterBuyRequest(String bookId, String userId, @Nullable List<String> chapterIds, ListResultCallback callback) {
            super(ChapterBuyResultV102.class, new ChapterBuyCallback(ReadModel.this, bookId, userId, callback, chapterIds));
        }
    }

    /**
     * Delivers chapter content to the callback, taking reusable cache entries first and fetching
     * the rest in one read request. The callback's isLoading gates the network request, and
     * hasMoreChapters decides whether a result served entirely from cache is reported at all. With
     * fromCache false, every requested chapter is fetched.
     */
    public void loadChapterContent(final ChapterLoadCallback callback, final String bookId,
                                   @NonNull final List<ChapterCatalog> reqChapters,
                                   final boolean fromCache, final boolean isNetworkAvailable) {
        // An empty request list returns at once without any callback.
        if (reqChapters.isEmpty()) {
            return;
        }
        // Captured once; both the cache ownership checks and the user id written onto fetched
        // chapters use this value.
        final String userId = UserDataStore.getInstance().getUserInfor().userId;
        final List<IChapterV102> contents = new ArrayList<>();
        final List<String> needLoadChapterIds = new ArrayList<>();
        if (fromCache) {
            for (ChapterCatalog chapter : reqChapters) {
                final String chapterId = chapter.id;
                final IChapterV102 cachedChapter = chapterCache.get(chapterId, bookId);
                if (cachedChapter != null) {
                    // Free chapters use any cached copy, whatever its owner, purchase flag or
                    // expiry.
                    if (chapter.isFree) {
                        contents.add(cachedChapter);
                        continue;
                    }
                    // 只使用属于当前用户且未过期的缓存
                    if (cachedChapter.userid != null && userId != null && cachedChapter.userid.equals(userId)) {
                        // Reused only when both the catalog and the cache say the chapter is
                        // bought and isExpired with the copy's own expireTime returns false. If
                        // the catalog says bought but the cached copy is unbought, neither check
                        // passes and the chapter is fetched again.
                        if (chapter.isbuyed && cachedChapter.isbuyed && !cachedChapter.isExpired(((ChapterV102) cachedChapter).expireTime)) {
                            contents.add(cachedChapter);
                            continue;
                        }
                        // When both say unbought, the preview copy is reused while isExpired(0L)
                        // returns false.
                        if (!chapter.isbuyed && !cachedChapter.isbuyed && !cachedChapter.isExpired(0L)) {
                            contents.add(cachedChapter);
                            continue;
                        }
                    }
                }
                // Every chapter that reaches this line goes into the single network request,
                // including cached copies owned by other users.
                needLoadChapterIds.add(chapter.getID());
            }
        } else {
            //一定要从网络获取
            for (ChapterCatalog c : reqChapters) {
                needLoadChapterIds.add(c.getID());
            }
        }
        if (!needLoadChapterIds.isEmpty()) {
            // With a non-null callback whose isLoading returns false, nothing is requested and no
            // callback is made; a null callback still sends the request.
            if (callback == null ||
                    callback.isLoading()
            ) {

                final ChapterReadParamsV102 readParams = new ChapterReadParamsV102();
                readParams.bookId = bookId;
                // Only the chapters still missing are requested, joined into one id string.
                readParams.chapterIds = readParams.createChapterIdsString(needLoadChapterIds);
                HttpResponseListener listener = new HttpResponseListener<>(ChapterReadResultV102.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleReadResult((ChapterReadResultV102) result);
                    }

                    public void handleReadResult(final ChapterReadResultV102 result) {
                        // Parsing, re-encoding and caching run on a pool thread, so onLoaded and
                        // onError arrive on that thread.
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the other handlers here, an empty dataJson string counts
                                // as a format error, not only null.
                                if (result != null && !TextUtils.isEmpty(result.dataJson)) {
                                    //更新余额
                                    int accBalance = result.getAccBalance();
                                    int couponBalance = result.getCouponBalance();
                                    AssetsInfo info = UserDataStore.getInstance().getAssetsInfo();
                                    if (accBalance >= 0) {
                                        info.acc = accBalance;
                                    }
                                    if (couponBalance >= 0) {
                                        info.coupon = couponBalance;
                                    }
                                    // Saved under the user id current when the response arrives,
                                    // while the chapters below are tagged with the id captured
                                    // when the request was made.
                                    UserDataStore.getInstance().saveAssetsInfoAsync(UserDataStore.getInstance().getUserInfor().userId, info, true);

                                    List<IChapterV102> resultChapters = result.createChapters();
                                    if (resultChapters != null) {

                                        for (IChapterV102 chapter : resultChapters) {
                                            // An empty body is replaced with the chapter-deleted
                                            // string resource, for bought and unbought chapters
                                            // alike.
                                            if (chapter.content.isEmpty()) {
                                                chapter.content = context.getString(R.string.tv_bookread_chapter_delete);
                                            }
                                            // The tag lets later cache reads reject this copy for
                                            // a different user.
                                            chapter.userid = userId;
                                            // Unbought chapters keep their text in displayContent,
                                            // which is formatted as plain text. Bought chapters
                                            // are decoded, formatted and DES-encoded again with
                                            // their own key.
                                            if (!chapter.isbuyed) {
                                                String content = ((UnbuyChapterV102) chapter).displayContent;
                                                if (content.isEmpty()) {
                                                    content = context.getString(R.string.tv_bookread_chapter_delete);
                                                }
                                                ((UnbuyChapterV102) chapter).displayContent = TxtUtils.formatText(content);
                                            } else {
                                                chapter.content = DesCryptUtils.encodeDes(((ChapterV102) chapter).key, TxtUtils.formatText(((ChapterV102) chapter).decodeContent()));
                                            }
                                            // contents already holds the cache hits, so the
                                            // callback sees those first and then the fetched
                                            // chapters in server order. For example, requesting a,
                                            // b and c with only b cached yields b, then a and c as
                                            // returned.
                                            contents.add(chapter);
                                        }
                                        // Caching starts only after every chapter has been
                                        // normalised, so no entry is stored before its content is
                                        // re-encoded.
                                        for (IChapterV102 chapter : resultChapters) {
                                            chapterCache.put(chapter.id, bookId, chapter);
                                        }
                                        if (callback != null) {
                                            // needToUpdate is false for any result that includes
                                            // fetched chapters.
                                            callback.onLoaded(contents, reqChapters, false);
                                        }
                                    } else {
                                        if (callback != null) {
                                            // A response without a chapter list has still saved
                                            // the balances above.
                                            callback.onError(20002,
                                                    HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR, reqChapters);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(20002,
                                                HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR, reqChapters);
                                    }
                                }
                            }
                        };
                        // Same ThreadPoolManager.getInstance(6) pool that the purchase callbacks
                        // schedule their appliers on.
                        ThreadPoolManager.getInstance(6).execute(task);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        if (callback != null) {
                            // On a request failure the callback gets the full reqChapters list,
                            // cache hits included.
                            callback.onError(failedResult.getStatusCode(), failedResult.getReason(), reqChapters);
                        }
                    }
                });

                // isNetworkAvailable is passed to BookshelfApi unchanged.
                BookshelfApi.readChapterV102(
                        listener,
                        context,
                        readParams,
                        isNetworkAvailable
                );
            }
        } else {
            if (callback != null) {
                // When every chapter came from the cache, onLoaded is called with needToUpdate
                // true only if hasMoreChapters returns true; otherwise the call ends with no
                // callback.
                boolean needCheckUpdate = callback.hasMoreChapters();
                if (needCheckUpdate) {
                    callback.onLoaded(contents, reqChapters, true);
                }
            }
        }
    }

    /**
     * 有些书需求在阅读过程中更新目录
     * 调用此方法，catalogLoadCallback会收到此次catalog更新
     *
     * @param catalogLoadCallback
     * @param bookId
     * @param listenable          是否监听本地目录更新
     * @param skipLocal           为true时不读取本地目录
     * @param notifyUpdate        是否回调网络获取的目录
     */
    public void loadCatalog(final BookshelfCallback catalogLoadCallback,
                            final String bookId,
                            boolean listenable,
                            boolean skipLocal,
                            final boolean notifyUpdate) {
        // The local read happens before the network request is sent. With listenable it stays
        // subscribed; otherwise it is one synchronous query on the caller's thread.
        if (!skipLocal) {
            queryLocalCatalog(catalogLoadCallback, bookId, listenable);
        }

        final ChapterListParams chapterListParams = new ChapterListParams();
        chapterListParams.bookId = bookId;
        HttpResponseListener response = new HttpResponseListener<>(ChapterListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleChapterList((ChapterListResult) result);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                if (catalogLoadCallback != null) {
                    catalogLoadCallback.onError(failedResult.getStatusCode(), failedResult.getReason());
                }
            }

            // Each server entry becomes a ChapterCatalog stamped with the book's status and charge
            // type taken from the same response.
            public void handleChapterList(ChapterListResult result) {
                if (result != null && result.dataJson != null) {
                    List<GenuineCatalog> serverChapters = result.createCatalog();
                    ChapterListBookInfo bookInfo = result.createBookInfo();
                    if (serverChapters != null && bookInfo != null) {
                        final List<ChapterCatalog> chapters = new ArrayList<>();
                        for (GenuineCatalog serverChapter : serverChapters) {
                            chapters.add(new ChapterCatalog(bookId, bookInfo.status, bookInfo.chargeType, serverChapter));
                        }
                        // The catalog is written on the queue pool even when notifyUpdate is
                        // false, so the stored copy follows the server list.
                        QueueThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                catalogDao.saveCatalogs(chapters);
                            }
                        });
                        // onUpdated can run before the save above has finished.
                        if (notifyUpdate && catalogLoadCallback != null) {
                            catalogLoadCallback.onUpdated(chapters);
                        }
                    } else {
                        // A missing catalog or missing book info reports code 20002 and saves
                        // nothing.
                        if (catalogLoadCallback != null) {
                            catalogLoadCallback.onError(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                        }
                    }
                } else {
                    if (catalogLoadCallback != null) {
                        catalogLoadCallback.onError(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    }
                }
            }

        });
        BookshelfApi.getChapterList(response, context, chapterListParams);
    }

    /**
     * Reads the stored catalog once, synchronously, with no network request and no subscription.
     */
    public void loadLocalCatalog(final BookshelfCallback catalogLoadCallback,
                                 String bookId) {
        queryLocalCatalog(catalogLoadCallback, bookId, false);
    }

    /**
     * Empty or null catalogs never reach onLoaded in either mode. In observing mode errors are
     * dropped and the subscription is kept for cancelSubscriptions.
     */
    private void queryLocalCatalog(final BookshelfCallback catalogLoadCallback, String bookId, boolean listenable) {
        if (listenable) {
            Subscription catalogSubscription = catalogDao.observeCatalogs(bookId)
                    .subscribe(new Action1<List<ChapterCatalog>>() {
                        @Override
                        public void call(List<ChapterCatalog> chapters) {
                            if (catalogLoadCallback != null && chapters != null && chapters.size() > 0) {
                                catalogLoadCallback.onLoaded(chapters);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
            if (catalogSubscription != null) {
                subscriptions.add(catalogSubscription);
            }
        } else {
            List<ChapterCatalog> chapters = catalogDao.listCatalogs(bookId);
            if (catalogLoadCallback != null && chapters != null && chapters.size() > 0) {
                catalogLoadCallback.onLoaded(chapters);
            }
        }
    }

    /**
     * Returns 0 when the cached chapter has no owner or belongs to another user, unless
     * ignoreUserid is set. In every other case, including when nothing is cached, it returns
     * chapterCache.getDiskSize, which takes the book id first, unlike get.
     */
    public long getChapterExpiry(String chapterId, String bookId, boolean ignoreUserid) {
        IChapterV102 chapter = chapterCache.get(chapterId, bookId);
        if (chapter != null && !ignoreUserid && (chapter.userid == null || !chapter.userid.equals(UserDataStore.getInstance().getUserInfor().userId))) {
            return 0;
        } else {
            return chapterCache.getDiskSize(bookId, chapterId);
        }
    }

    /**
     * Inserts on the queue pool and reports the DAO's boolean result to the callback on that
     * thread.
     */
    public void saveLocalBookmark(final ResultCallback<Boolean> callback, final LocalBookmark bookmark) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean isSucceed = localBookmarkDao.insertBookmark(bookmark);
                if (callback != null) {
                    callback.onSuccess(isSucceed);
                }
            }
        });
    }

    /**
     * Deletes on the queue pool; once the DAO call returns, the callback always receives true.
     */
    public void deleteLocalBookmark(final ResultCallback<Boolean> callback, final LocalBookmark bookmark) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                localBookmarkDao.deleteBookmark(bookmark);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });

    }

    /**
     * Subscribes on the queue pool, so every later emission of the bookmark list for uid and
     * bookId reaches the callback until cancelSubscriptions; errors are ignored.
     */
    public void queryBookmarks(final ResultCallback<List<LocalBookmark>> callback, final String uid, final String bookId) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Subscription subscription = localBookmarkDao.getBookmarks(uid, bookId).subscribe(new Action1<List<LocalBookmark>>() {
                    @Override
                    public void call(List<LocalBookmark> bookmarks) {
                        if (callback != null) {
                            callback.onSuccess(bookmarks);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
                if (subscription != null) {
                    subscriptions.add(subscription);
                }
            }
        });
    }

    /**
     * Synchronous lookup on the caller's thread.
     */
    public LocalBookmark findLocalBookmark(LocalBookmark bookmark) {
        return localBookmarkDao.findBookmark(bookmark);
    }

    /**
     * Like queryBookmarks, but observes the stored match for the given bookmark.
     */
    public void queryLocalBookmark(final ResultCallback<LocalBookmark> callback, final LocalBookmark bookmark) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Subscription subscription = localBookmarkDao.observeBookmark(bookmark).subscribe(new Action1<LocalBookmark>() {
                    @Override
                    public void call(LocalBookmark found) {
                        if (callback != null) {
                            callback.onSuccess(found);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
                if (subscription != null) {
                    subscriptions.add(subscription);
                }
            }
        });
    }

    /**
     * Same flow as saveLocalBookmark, against the genuine-bookmark DAO.
     */
    public void saveGenuineBookmark(final ResultCallback<Boolean> callback, final GenuineBookmark bookmark) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean isSucceed = genuineBookmarkDao.insertBookmark(bookmark);
                if (callback != null) {
                    callback.onSuccess(isSucceed);
                }
            }
        });
    }

    /**
     * Once the delete returns, the callback always receives true.
     */
    public void deleteGenuineBookmark(final ResultCallback<Boolean> callback, final GenuineBookmark bookmark) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                genuineBookmarkDao.deleteBookmark(bookmark);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });

    }

    public void queryGenuineBookmarks(final ResultCallback<List<GenuineBookmark>> callback, final String bookId) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The user id is read when the runnable runs, not when the query is requested.
                Subscription subscription = genuineBookmarkDao.observeBookmarks(UserDataStore.getInstance().getUserInfor().userId, bookId).subscribe(new Action1<List<GenuineBookmark>>() {
                    @Override
                    public void call(List<GenuineBookmark> bookmarks) {
                        if (callback != null) {
                            callback.onSuccess(bookmarks);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
                if (subscription != null) {
                    subscriptions.add(subscription);
                }
            }
        });
    }

    /**
     * Observes one genuine bookmark; each emission is forwarded and errors are ignored.
     */
    public void queryGenuineBookmark(final ResultCallback<GenuineBookmark> callback, final GenuineBookmark bookmark) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Subscription subscription = genuineBookmarkDao.observeBookmark(bookmark).subscribe(new Action1<GenuineBookmark>() {
                    @Override
                    public void call(GenuineBookmark found) {
                        if (callback != null) {
                            callback.onSuccess(found);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
                if (subscription != null) {
                    subscriptions.add(subscription);
                }
            }
        });
    }

    /**
     * Runs the DAO lookup directly on the caller's thread.
     */
    public GenuineBookmark findGenuineBookmark(GenuineBookmark bookmark) {
        return genuineBookmarkDao.findBookmark(bookmark);
    }

    public void loadLocalBook(final ResultCallback<LocalBook> callback, String bookIdStr) {
        // The string id is parsed with Long.valueOf, which throws NumberFormatException for a
        // non-numeric id; the lookup also runs on the caller's thread.
        long bookId = Long.valueOf(bookIdStr);
        LocalBook localBook = localBookDao.getBookById(bookId);
        if (callback != null) {
            callback.onSuccess(localBook);
        }
    }

    /**
     * Fetches one chapter's comment count; a response without dataJson reports code 20002.
     */
    public void loadCommentCount(final ResultCallback<Integer> callback, String chapterId) {
        GetCommentCountByChapterParam param = new GetCommentCountByChapterParam();
        param.chapterId = chapterId;
        HttpResponseListener listener = new HttpResponseListener<>(GetCommentCountByChapterResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(final Object data) {
                handleResult((GetCommentCountByChapterResult) data);
            }

            public void handleResult(GetCommentCountByChapterResult result) {
                if (result != null && result.dataJson != null) {
                    int commentCount = result.getCount();
                    if (callback != null) {
                        callback.onSuccess(commentCount);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    }
                }
            }

            @Override
            public void onFailedResponse(final HttpBaseFailedResult failedResult) {
                if (callback != null) {
                    callback.onFailed(failedResult.getStatusCode(), failedResult.getReason());
                }
            }

        });
        BookshelfApi.getCommentCountByChapter(listener, context, param);
    }

    /**
     * Same flow as loadCommentCount, keyed by book instead of chapter.
     */
    public void loadRewardCount(final ResultCallback<Integer> callback, String bookId) {
        GetRewardCountParam param = new GetRewardCountParam();
        param.bookId = bookId;
        HttpResponseListener listener = new HttpResponseListener<>(GetRewardCountResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(final Object data) {
                handleResult((GetRewardCountResult) data);
            }

            public void handleResult(GetRewardCountResult result) {

                if (result != null && result.dataJson != null) {
                    int rewardCount = result.getCount();
                    if (callback != null) {
                        callback.onSuccess(rewardCount);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    }
                }
            }

            @Override
            public void onFailedResponse(final HttpBaseFailedResult failedResult) {
                if (callback != null) {
                    callback.onFailed(failedResult.getStatusCode(), failedResult.getReason());
                }
            }

        });
        BookshelfApi.getRewardCount(listener, context, param);
    }

    /**
     * Passes the parsed discount data straight to the callback.
     */
    public void loadBatchPayDiscount(final ResultCallback<BatchPayDiscount> callback, String bookId) {
        BatchPayDiscountParams param = new BatchPayDiscountParams();
        param.bookId = bookId;
        HttpResponseListener listener = new HttpResponseListener<>(BatchPayDiscountResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(final Object data) {
                handleResult((BatchPayDiscountResult) data);
            }

            public void handleResult(BatchPayDiscountResult result) {
                if (result != null && result.dataJson != null) {
                    if (callback != null) {
                        callback.onSuccess(result.dataJson);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    }
                }
            }

            @Override
            public void onFailedResponse(final HttpBaseFailedResult failedResult) {
                if (callback != null) {
                    callback.onFailed(failedResult.getStatusCode(), failedResult.getReason());
                }
            }

        });
        BookshelfApi.getBatchPayDiscount(
                listener,
                context,
                param
        );
    }

    /**
     * Buys a run of chapterCount chapters starting at chapterId, for the given total price.
     * ChapterBuyCallback handles the response as a ChapterBuyResultV102 with no requested ids. The
     * adapter below forwards only the accepted id list, or the error code and message.
     */
    public void batchPayChapters(final ResultCallback<List<String>> callback,
                                 final String bookId,
                                 final String chapterId,
                                 int chapterCount,
                                 int price) {
        String userId = UserDataStore.getInstance().getUserInfor().userId;
        if (TextUtils.isEmpty(userId)) {
            callback.onFailed(10001, context.getString(R.string.toast_not_login));
        } else {
            BatchPayParams params = new BatchPayParams();
            params.bookId = bookId;
            params.totalPrice = price;
            params.chapterId = chapterId;
            params.chapterCount = chapterCount;
            BookshelfApi.batchPay(
                    new ChapterBuyRequest(bookId, userId, null, new ListResultCallback() {
                        @Override
                        public void onSuccess(List<String> data, List<String> requested) {
                            // The requested list, which is null for this request, is discarded.
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg, List<String> failedData) {
                            // The failed-ids argument is dropped; only the code and message reach
                            // onFailed.
                            if (callback != null) {
                                callback.onFailed(errorCode, msg);
                            }
                        }
                    }),
                    context,
                    params
            );
        }
    }

    /**
     * Buys an explicit list of chapters for a total price through the batch endpoint, with the
     * joined id string carried in the params' chapterId field. A null or empty list sends nothing
     * and calls nothing back.
     */
    public void batchPayChapterList(
            final ListResultCallback callback,
            final String bookId,
            List<String> chapterIds,
            int price
    ) {
        String userId = UserDataStore.getInstance().getUserInfor().userId;
        if (TextUtils.isEmpty(userId)) {
            callback.onError(10001, context.getString(R.string.toast_not_login), chapterIds);
        } else if (chapterIds != null && !chapterIds.isEmpty()) {
            BatchPayParams params = new BatchPayParams();
            params.bookId = bookId;
            params.totalPrice = price;
            params.chapterId = params.createChapterIdsString(chapterIds);
            BookshelfApi.batchPay(
                    new ChapterBuyRequest(bookId, userId, chapterIds, callback),
                    context,
                    params
            );

        }
    }

    /**
     * Pays for every remaining chapter from the given one onward, then confirms by reloading that
     * chapter from the network. Success requires the reloaded copy to come back bought; the
     * catalog then marks chapters bought from that chapter and the caller receives the loaded
     * content. Every failure is reported against a one-element list holding the starting chapter.
     */
    public void payAllRemainChapters(final ChapterLoadCallback callback, final String bookId, final ChapterCatalog chapter) {
        final List<ChapterCatalog> catalogs = new ArrayList<>();
        catalogs.add(chapter);
        final String userId = UserDataStore.getInstance().getUserInfor().userId;
        if (TextUtils.isEmpty(userId)) {
            callback.onError(10001, context.getString(R.string.toast_not_login), catalogs);
        } else {
            PayAllRemainChapterParams params = new PayAllRemainChapterParams();
            params.bookId = bookId;
            params.chapterId = chapter.id;
            // The pay response is parsed only as an HttpBaseResult, and its body is not inspected.
            HttpResponseListener response = new HttpResponseListener<>(HttpBaseResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object result) {
                    handleResult((HttpBaseResult) result);
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult) {
                    if (callback != null) {
                        callback.onError(failedResult.getStatusCode(), failedResult.getReason(), catalogs);
                    }
                }

                public void handleResult(HttpBaseResult result) {
                    // Any non-null response counts as paid; the reload below decides whether the
                    // purchase actually succeeded.
                    if (result != null) {
                        // Called with fromCache false and isNetworkAvailable false, so the chapter
                        // is requested from the server rather than read from the cache.
                        loadChapterContent(new ChapterLoadCallback() {
                            @Override
                            public boolean isLoading() {
                                // Returning true makes loadChapterContent send its request;
                                // returning false would end that call with no callback.
                                return true;
                            }

                            @Override
                            public boolean hasMoreChapters() {
                                // With fromCache false the single requested chapter is always
                                // queued for fetching, so the all-cached branch that reads this
                                // value is not reached.
                                return true;
                            }

                            @Override
                            public void onLoaded(List<IChapterV102> chapters, List<ChapterCatalog> reqChapters, boolean needToUpdate) {
                                // Only the first loaded chapter is checked; with one requested
                                // chapter and no cache lookup, that is the freshly fetched one.
                                if (chapters.get(0).isbuyed) {
                                    // Runs on the pool thread that loadChapterContent calls back
                                    // on, so the catalog update happens on that thread too.
                                    catalogDao.markChaptersBoughtFrom(bookId, chapter);
                                    callback.onLoaded(chapters, catalogs, false);
                                } else {
                                    if (callback != null) {
                                        // Code 1 and the pay-all-failed message are used when the
                                        // reload returns an unbought chapter.
                                        callback.onError(1, context.getString(R.string.msg_pay_all_remain_chapter_failed), catalogs);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg, List<ChapterCatalog> failedChapters) {
                                if (callback != null) {
                                    // Reload errors are reported against catalogs, not against the
                                    // list that loadChapterContent passes.
                                    callback.onError(errorCode, msg, catalogs);
                                }
                            }
                        }, bookId, catalogs, false, false);
                    } else {
                        if (callback != null) {
                            callback.onError(20002,
                                    HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR, catalogs);
                        }
                    }
                }

            });

            // The reload starts only after this pay request succeeds, so the two requests never
            // overlap.
            BookshelfApi.payAllRemainChapter(
                    response,
                    context,
                    params
            );
        }
    }

    /**
     * Deletes every cached chapter of the book on the default pool; reads made right after this
     * call may still find entries until the task runs.
     */
    public void evictChapterCache(final String bookId) {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                chapterCache.deleteByKey(bookId);
            }
        });
    }

    /**
     * Returns the cached copy only when it is marked bought, without checking which user owns it.
     * The cast relies on bought entries being stored as ChapterV102, as loadChapterContent and the
     * appliers store them.
     */
    public ChapterV102 getBoughtChapter(String chapterId, String bookId) {
        final IChapterV102 chapter = chapterCache.get(chapterId, bookId);
        if (chapter != null && chapter.isbuyed) {
            return (ChapterV102) chapter;
        }
        return null;
    }

    /**
     * Unsubscribes every subscription that is still active and empties the list, so later
     * emissions no longer reach their callbacks.
     */
    public void cancelSubscriptions() {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
    }
}
