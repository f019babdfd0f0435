/*
 * Shows the chapter catalogue of one book and opens the reader at a tapped chapter. The list is
 * filled only from lists emitted by a subscription to the local catalog store. A network fetch
 * just converts the server chapter list into ChapterCatalog rows and saves them to that store.
 * Background work runs on QueueThreadPool, and its results are posted back to the main thread
 * through mainHandler. An active time-limited record for the book unlocks rows in the adapter and
 * drives a countdown in the chapter-count header until the countdown finishes.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.dao.CatalogDAO;
import com.zaldeto.reader.bookshelf.mapping.ChapterListBookInfo;
import com.zaldeto.reader.bookshelf.mapping.ChapterListParams;
import com.zaldeto.reader.bookshelf.mapping.ChapterListResult;
import com.zaldeto.reader.bookshelf.mapping.GenuineCatalog;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookstore.adapter.CatalogueAdapter;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;
import com.zaldeto.reader.common.helper.CountDownHelper;
import com.zaldeto.reader.common.helper.ScrollTipToast;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;

import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles pull-to-refresh, clicks on the refresh button and on the sort label, and taps on chapter
 * rows itself.
 */
public class BookCatalogueActivity extends BaseToolbarFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "BookCatalogueActivity";
    protected SwipeRefreshLayout swipeRefreshLayout;
    private Animation refreshAnimation;
    private LoadingStatusView loadingStatusView = null;
    private ListView listView = null;
    private TextView chaptersText = null;
    private TextView orderText = null;
    private TextView refreshText;
    private ImageView refreshIcon;
    private LinearLayout refreshButton;
    private CatalogueAdapter catalogueAdapter = null;
    /**
     * Last non-empty list emitted by the catalog store. While it is null or empty, load results
     * use full-page error or empty views; once rows are shown, results are reported by toasts
     * instead.
     */
    private ArrayList<ChapterCatalog> chapters = null;
    private String bookId = null;
    private String bookName = null;
    private String bookCover = "";
    private String bookAuthorName = "";
    /**
     * Shared by the adapter, the header label and the scroll tip, which receives its negation as
     * the reversed flag.
     */
    private boolean sortAscending = true;
    /**
     * Count shown in the header. It comes from the extras, and when that is 0 it is replaced by
     * the size of the first non-empty store list.
     */
    private int chapterNum = 0;
    private CatalogDAO catalogStore = null;
    /**
     * Replaced on each subscribeChapters call after the previous one is unsubscribed, and released
     * in onDestroy.
     */
    private Subscription catalogSubscription;
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so its posts run on the main looper.
     */
    private Handler mainHandler = new Handler();
    /**
     * Written on a pool thread in loadIntentExtras and read on the main thread only after the post
     * that follows the write.
     */
    private TimeLimitedRecord timeLimitInfo = null;
    /**
     * At most one countdown runs, because updateTimeLimit cancels the old one before creating a
     * new one.
     */
    private CountDownHelper countdown = null;
    private BookDetailSource bookSource;
    private ScrollTipToast scrollTip;

    /**
     * @param context    : context to start from
     * @param data       : intro data of current book
     * @param bookSource : source of the book, may be null
     */
    public static void start(Context context, BookIntroduction data, BookDetailSource bookSource) {
        if (context == null || data == null) {
            return;
        }

        Intent intent = new Intent(context, BookCatalogueActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BOOK_ID, data.id);
        bundle.putString(EXTRA_BOOK_NAME, data.name);
        bundle.putString(EXTRA_BOOK_COVER, data.coverUrl);
        bundle.putString(EXTRA_BOOK_AUTHOR, data.authorName);
        bundle.putInt(EXTRA_CHAPTER_NUM, data.chapterNum);
        if (bookSource != null) {
            bundle.putSerializable(EXTRA_BOOK_SRC, bookSource);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Keys shared by start and loadIntentExtras, so a change to one of them must be made in both
     * places.
     */
    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_BOOK_NAME = "BOOK_NAME";
    private static final String EXTRA_BOOK_COVER = "bookCover";
    private static final String EXTRA_BOOK_AUTHOR = "BOOK_AUTHORNAME";
    private static final String EXTRA_CHAPTER_NUM = "chapterNum";
    private static final String EXTRA_BOOK_SRC = "bookSrc";

    /**
     * Tapping the error or empty view repeats the full first load, including a fresh store
     * subscription.
     */
    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
        @Override
        public void onReLoad() {
            // start refresh chapter-list
            refreshCatalog();
        }
    };

    // implements OnRefreshListener for pull-refresh
    @Override
    public void onRefresh() {
        // Passes true so the outcome is also reported by a toast; hideLoading in either callback
        // stops the swipe spinner.
        fetchChapterList(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tv_book_catalogue_activity_title));
        // Reading the extras also creates the catalog store and starts the first load. That load
        // never uses refreshAnimation, because it passes false to showRefreshAnimation.
        loadIntentExtras();
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_refresh_rotation);
    }

    /**
     * Copies the book fields from the extras, then looks up an active time-limited record for
     * bookId on a pool thread. The store and the first load start even when the intent has no
     * extras, in which case bookId stays null.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bookId = bundle.getString(EXTRA_BOOK_ID);
                bookName = bundle.getString(EXTRA_BOOK_NAME);
                bookCover = bundle.getString(EXTRA_BOOK_COVER);
                bookAuthorName = bundle.getString(EXTRA_BOOK_AUTHOR);
                chapterNum = bundle.getInt(EXTRA_CHAPTER_NUM);
                bookSource = (BookDetailSource) bundle.getSerializable(EXTRA_BOOK_SRC);
                QueueThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        timeLimitInfo = TimeLimitedManager.getInstance(BookCatalogueActivity.this).getActiveTimeLimited(bookId);
                        if (timeLimitInfo != null) {
                            // Only a found record changes the UI: the header gets a countdown and
                            // the adapter unlocks purchases. The adapter may not exist yet, hence
                            // the null check.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateTimeLimit();
                                    if (catalogueAdapter != null) {
                                        catalogueAdapter.setPurchaseUnlocked(true);
                                        catalogueAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        catalogStore = new CatalogDAO(this);
        refreshCatalog();
        // Shows the count taken from the extras; subscribeChapters corrects a count of 0 later.
        updateHeaderText();
    }

    @Override
    public void initViews() {
        scrollTip = new ScrollTipToast();
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        if (loadingStatusView != null) {
            loadingStatusView.setReLoadListener(reloadListener);
        }
        listView = (ListView) findViewById(R.id.listview_catalogue);
        if (listView != null) {
            catalogueAdapter = new CatalogueAdapter(this);
            listView.setAdapter(catalogueAdapter);
            listView.setOnItemClickListener(this);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Stays true until the first scroll-state change, so the onScroll calls made
                // during the initial layout do not show the tip.
                private boolean ignoreScroll = true;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    ignoreScroll = false;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (!ignoreScroll) {
                        // The last visible index is first + count - 1. With row 10 first and 8
                        // rows visible, the tip gets 10 to 17, plus the reversed flag and the
                        // total row count.
                        scrollTip.showScrollTip(firstVisibleItem, firstVisibleItem + visibleItemCount - 1, !sortAscending, catalogueAdapter.getCount());
                    }
                }
            });
        }

        chaptersText = (TextView) findViewById(R.id.tv_chapters);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
        refreshButton = (LinearLayout) findViewById(R.id.ll_refresh);
        refreshButton.setOnClickListener(this);

        orderText = (TextView) findViewById(R.id.tv_order);
        orderText.setOnClickListener(this);

//        swipe refresh for pull-down to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.swiperefreshlayout_progress_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Repeats the tip logic and also gates pull-to-refresh, so a swipe can start a refresh
        // only from the very top of the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean ignoreScroll = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ignoreScroll = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!ignoreScroll) {
                    scrollTip.showScrollTip(firstVisibleItem, firstVisibleItem + visibleItemCount - 1, !sortAscending, catalogueAdapter.getCount());
                }
                // Refresh stays enabled only while row 0 is visible and its top is not above the
                // list's top (y >= 0). When row 0 is partly scrolled out, y is negative and the
                // swipe is disabled.
                if (firstVisibleItem == 0) {
                    // With firstVisibleItem at 0, getFirstVisiblePosition is also 0, so this is
                    // the first child view; it is null before any row has been laid out.
                    View firstVisibleChild = listView.getChildAt(listView.getFirstVisiblePosition());
                    if (firstVisibleChild == null) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        float y = firstVisibleChild.getY();
                        if (y < 0) {
                            swipeRefreshLayout.setEnabled(false);
                        } else {
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_catalogue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_refresh:
                // start animation of refresh-icon if currently no animation
                if (refreshIcon.getAnimation() == null) {
                    showRefreshAnimation(true);
                    fetchChapterList(true);
                }
                break;

            case R.id.tv_order:
                // asc or dec
                sortAscending = !sortAscending;
                updateSortOrder();
                break;

            default:
                break;
        }
    }

    private void updateSortOrder() {
        // The label choice must match the one in updateHeaderText. Only the adapter flag changes
        // here; no data is reloaded.
        orderText.setText(sortAscending ? R.string.com_action_sort_dec : R.string.com_action_sort_asc);

        catalogueAdapter.setAscending(sortAscending);
        catalogueAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, the last-read chapter is read from the bookshelf on a pool thread and,
        // when it is present, highlighted in the adapter.
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final BookshelfManager manager = BookshelfManager.getInstance(BookCatalogueActivity.this);
                final NovelRecord record = manager.getRecord(bookId);
                if (record != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String chapterId = record.getLatestReadChapterId();
                            if (catalogueAdapter != null && !TextUtils.isEmpty(chapterId)) {
                                catalogueAdapter.setCurrentChapterId(chapterId);
                                catalogueAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the store and unsubscribing stop further emissions. Cancelling the countdown
        // stops ticks that would otherwise keep writing to chaptersText.
        loadingStatusView = null;
        listView = null;
        chaptersText = null;
        orderText = null;
        catalogueAdapter = null;
        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }
        if (catalogStore != null) {
            DebugLog.info(TAG, "closeDB");
            catalogStore.close();
        }
        if (catalogSubscription != null) {
            catalogSubscription.unsubscribe();
        }
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    /**
     * start the animate of refresh-button or show the loading view
     *
     * @param start if true, then start animate, otherwise show the loading view
     */
    private void showRefreshAnimation(boolean start) {
        if (!start) {
            if (loadingStatusView != null) {
                loadingStatusView.showLoading();
            }
        } else {
            if (refreshIcon != null) {
                refreshIcon.startAnimation(refreshAnimation);
            }
        }
    }

    /**
     * Clears all three progress indicators at once, because which one is active depends on how the
     * load was started.
     */
    private void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
        if (refreshIcon != null) {
            refreshIcon.clearAnimation();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_try_again_later));
        }

    }

    private void showNoData() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * Full first load: it shows the page-wide loading view, makes a new store subscription, then
     * fetches with userTrigger false, so no refresh toast appears.
     */
    private void refreshCatalog() {
        showRefreshAnimation(false);
        subscribeChapters(); //如果第一次加载，观察数据库中的catalog变化
        fetchChapterList(false);
    }

    /**
     * The subscription is made on a pool thread. Each emitted list is handed to the main thread,
     * where it replaces chapters and the adapter data. An empty or null emission changes nothing,
     * so the loading view or the previous rows stay on screen.
     */
    private void subscribeChapters() {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (catalogSubscription != null) {
                    catalogSubscription.unsubscribe();
                }
                catalogSubscription = catalogStore.observeCatalogs(bookId).subscribe(new Action1<List<ChapterCatalog>>() {
                    @Override
                    public void call(final List<ChapterCatalog> catalogs) {
                        // When rows were already shown, purchase() is called on every chapter of a
                        // later emission before it is posted; the first non-empty emission is
                        // passed on as read.
                        if (chapters != null && chapters.size() > 0) {
                            for (ChapterCatalog chapter : catalogs) {
                                chapter.purchase();
                            }
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                chapters = (ArrayList<ChapterCatalog>) catalogs;
                                if (chapters != null && chapters.size() > 0) {
                                    hideLoading();
                                    if (catalogueAdapter != null) {
                                        catalogueAdapter.setChapters((ArrayList<ChapterCatalog>) catalogs);
                                        catalogueAdapter.notifyDataSetChanged();
                                    }
                                    // A count of 0 from the extras is replaced once by the list
                                    // size. updateTimeLimit then rewrites the header, with or
                                    // without a countdown.
                                    if (chapterNum == 0) {
                                        chapterNum = chapters.size();
                                        updateTimeLimit();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * userTrigger is true for the swipe and the refresh button. It only decides whether the
     * refresh success and failure toasts appear.
     */
    private void fetchChapterList(final boolean userTrigger) {
        final ChapterListParams params = new ChapterListParams();
        params.bookId = bookId;

        BookshelfApi.getChapterList(new HttpResponseListener<ChapterListResult>(ChapterListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                handleSuccess((ChapterListResult) response);
            }

            public void handleSuccess(final ChapterListResult result) {
                // Conversion and saving run on a pool thread. This handler never fills the
                // adapter, so new rows appear only when the store subscription emits.
                if (result != null && result.dataJson != null) {
                    //数据的加载放在子现线程
                    QueueThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.info(TAG, "insertChapterList");
                            final List<GenuineCatalog> catalogs = result.createCatalog();
                            if (catalogs != null) {
                                List<ChapterCatalog> chapterCatalogs = new ArrayList<>();
                                final ChapterListBookInfo bookInfo = result.createBookInfo();
                                for (GenuineCatalog genuineCatalog : catalogs) {
                                    // Every row gets the same book status and charge type, taken
                                    // from this response's book info.
                                    ChapterCatalog chapterCatalog = new ChapterCatalog(bookId, bookInfo.status, bookInfo.chargeType, genuineCatalog);
                                    chapterCatalogs.add(chapterCatalog);
                                }
                                catalogStore.saveCatalogs(chapterCatalogs);
                            }

                        }
                    });

                }

                // This post does not wait for the save above, so the loading indicators may be
                // hidden before the saved rows are shown.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        hideLoading();

                        // 下拉刷新的结果通知
                        if (result != null && result.dataJson != null) {
                            if (userTrigger) {
                                ToastUtils.showToast(BookCatalogueActivity.this, R.string.tip_bookread_catalog_refresh_succeed);
                            }
                        } else {
                            // A response without data shows the empty view only when nothing is
                            // displayed; otherwise the old rows stay and no toast appears.
                            if (chapters == null || chapters.size() == 0) {
                                showNoData();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailedResponse(final HttpBaseFailedResult result) {
                if (isFinishing()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The full-page error appears only when no chapters are shown. With rows
                        // on screen, a user-triggered refresh gets a failure toast instead, and
                        // the server's reason is toasted in every case.
                        if (chapters == null || chapters.size() == 0) {
                            // 第一次加载或者该书所有章节为空，显示连接失败图片
                            showNetworkError();
                        } else {
                            if (userTrigger) {// 下拉刷新，加载失败
                                ToastUtils.showToast(BookCatalogueActivity.this, R.string.tip_bookread_catalog_refresh_failed);
                            }
                        }
                        ToastUtils.showToast(BookCatalogueActivity.this, result.getReason());
                    }
                });
            }
        }), this, params);
    }

    private void updateHeaderText() {
        if (chaptersText != null) {
            chaptersText.setText(getString(R.string.tv_book_catalogue_activity_chapters, chapterNum));
        }
        if (orderText != null) {
            orderText.setText(sortAscending ? R.string.com_action_sort_dec : R.string.com_action_sort_asc);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check uses chapters, while the row itself is read from the adapter; both are
        // set from the same emitted list.
        if (chapters == null || chapters.size() <= position || position < 0) {
            return;
        }

        // This -1 is passed on when the row has no id or when getItemId throws.
        int intId = -1;
        ChapterCatalog catalog = catalogueAdapter.getChapter(position);
        if (catalog != null && !TextUtils.isEmpty(catalog.id)) {
            if (catalogueAdapter != null) {
                catalogueAdapter.setCurrentChapterId(catalog.id);
                catalogueAdapter.notifyDataSetChanged();
            }

            try {
                // The adapter's long item id is narrowed to int for the reader.
                intId = (int) catalogueAdapter.getItemId(position);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }

        }

        GenuineReadActivity.GenuineReadParams data = new GenuineReadActivity.GenuineReadParams();
        data.bookId = bookId;
        data.bookName = bookName;
        data.coverUrl = bookCover;
        data.authorName = bookAuthorName;
        data.from = "category";
        data.bookSource = bookSource;
        GenuineReadActivity.start(this, data, intId);
    }

    /**
     * Without a record, the header shows only the chapter count. With one, each tick appends the
     * remaining-time text, and onFinish restores the plain count and locks the adapter's purchase
     * rows again.
     */
    private void updateTimeLimit() {
        if (chaptersText != null) {
            if (timeLimitInfo == null) {
                chaptersText.setText(getString(R.string.tv_book_catalogue_activity_chapters, chapterNum));
            } else {
                if (countdown != null) {
                    countdown.cancel();
                }
                countdown = new CountDownHelper(BookCatalogueActivity.this, timeLimitInfo, new CountDownHelper.CountDownListener() {
                    @Override
                    public void onTick(long millisUntilFinished, String timeLimitContent) {
                        // chapterNum is read on each tick, so a later correction from
                        // subscribeChapters appears on the next tick.
                        String chapters = getString(R.string.tv_book_catalogue_activity_chapters, BookCatalogueActivity.this.chapterNum);
                        String contentRx = chapters + "  (" + getString(R.string.tv_book_detail_activity_time_limited, timeLimitContent) + ")";
                        chaptersText.setText(contentRx);
                    }

                    @Override
                    public void onFinish() {
                        chaptersText.setText(getString(R.string.tv_book_catalogue_activity_chapters, BookCatalogueActivity.this.chapterNum));
                        if (catalogueAdapter != null) {
                            catalogueAdapter.setPurchaseUnlocked(false);
                            catalogueAdapter.notifyDataSetChanged();
                        }
                    }
                });
                countdown.start();
            }
        }
    }
}
