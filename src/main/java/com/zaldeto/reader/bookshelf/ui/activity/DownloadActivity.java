/*
 * Lets the user choose chapters of one book, pay for the unpaid ones and pass the chosen chapters
 * to a per-book downloader. The catalog is loaded on a pool thread and split by ChapterGrouper
 * into groups of about fifty chapters, shown in an expandable list. rebuildChapterList then sorts
 * every chapter into either the locally cached set or the selectable maps keyed by flat index.
 * Selection state (selectedChapterIds, pendingPurchaseIds, selectedCountByGroup, selectedPrice)
 * changes through setChapterChecked, toggleSelectAll and resetAfterDownload, and the price,
 * balance and button views are redrawn from it. A purchase runs startPurchase, downloadChapters,
 * buyCallback once per batch, onBatchFinished and showDownloadDialog, and the downloader's
 * listener calls end in onFinished, which clears the selection and reloads the balance.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookChapterDownloader;
import com.zaldeto.reader.bookshelf.cache.BookDownloadManager;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.dao.CatalogDAO;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.chapter.BookshelfCallback;
import com.zaldeto.reader.bookshelf.chapter.ListResultCallback;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscount;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountConfig;
import com.zaldeto.reader.bookshelf.ui.commonview.AnimationImageView;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.callback.ResultCallback;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.common.ui.commonview.PermissionDialogHelper;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers itself as the DownloadListener of the book's shared downloader in onCreate, so
 * progress and completion of the chapter download arrive through onDownloadStart, onProgress and
 * onFinished.
 */
public class DownloadActivity extends BaseToolbarFragmentActivity implements
        View.OnClickListener, BookChapterDownloader.DownloadListener {
    private LoadingStatusView loadingView = null;
    private TextView pageTitleView;
    private TextView titleInfoView;
    private TextView selectAllButton;
    private ExpandableListView chapterListView;
    private ChapterListAdapter chapterAdapter;
    private TextView selectInfoView;
    private TextView selectValueView;
    private TextView purchaseValueView;
    private TextView balanceView;
    private TextView buyButton;
    private TextView buyInfoView;
    private AssetsInfo assetsInfo;
    private String bookId;
    private ProgressBar progressBar;
    private View balanceLayout;
    private UserInfor userInfo;
    private AssetsInfoManager assetsLoader;

    /**
     * Used both as the progress bar's idle maximum and as the purchase threshold: more than ten
     * pending unpaid chapters are bought in one batchPayChapterList call, otherwise they are
     * bought in batches of BATCH_SIZE.
     */
    private static final int PROGRESS_MAX = 10;
    /**
     * Batch length for small purchases, e.g. seven unpaid chapters become two requests of five and
     * two ids.
     */
    private static final int BATCH_SIZE = 5;
    /**
     * Upper bound on how many unpaid chapters may be pending purchase; every selection path
     * compares pendingPurchaseIds.size() plus the new chapters against it before adding.
     */
    private static final int MAX_SELECTABLE = Integer.MAX_VALUE;

    /**
     * Message code for the title animation in handler; each tick reposts itself until
     * removeMessages cancels it.
     */
    private static final int WHAT_DOT_TICK = 1001;

    private HashSet<Integer> selectedChapterIds;//全选或者选中的所有章节的index
    private HashSet<Integer> pendingPurchaseIds;//选中的所有需要购买的章节的index
    /**
     * Sum of list prices of the selected unpaid chapters, before any discount; free and bought
     * chapters add nothing (see updateSelectedPrice).
     */
    private int selectedPrice = 0;

    private ConcurrentHashMap<Integer, ChapterCatalog> cachedChapters;//除去本地已缓存的免费或已购章节后的所有章节
    private ConcurrentHashMap<Integer, ChapterCatalog> unpaidChapters;//在cachedChapters基础上去掉免费和已购章节
    /**
     * Group position to the number of that group's chapters the user has selected; getGroupView
     * ticks a group's checkbox once this reaches the group's remaining uncached count.
     */
    private HashMap<Integer, Integer> selectedCountByGroup;
    /**
     * Holds the flat chapter list and its grouping; flat indexes used as keys in every map and set
     * above are positions in this list.
     */
    ChapterGrouper chapterGrouper = new ChapterGrouper();

    /**
     * Taken from BookDownloadManager by book id in onCreate, so a download started earlier for the
     * same book is picked up again.
     */
    private BookChapterDownloader downloader;

    /**
     * Becomes true once the first nonempty catalog has been grouped; later catalog results are
     * dropped until reloadListener clears it.
     */
    private boolean loaded = false;
    /**
     * True while a purchase or download is under way; click handlers, toggleSelectAll and
     * refreshSelectAllText return early while it is set, and refreshBuyButton keeps the buy button
     * disabled.
     */
    private boolean downloading = false;

    /**
     * Stays null until loadBatchPayDiscount succeeds; getDiscountRate and refreshPriceViews then
     * treat the book as having no batch discount.
     */
    private BatchPayDiscount batchDiscount;

    /**
     * Batch counters for one purchase, reset on the pool thread before requests go out;
     * onBatchFinished treats the purchase as done when finishedBatches plus failedBatches reaches
     * batchCount.
     */
    private int batchCount = 0;
    private int finishedBatches = 0;
    private int failedBatches = 0;
    private int totalChapters = 0;

    /**
     * Totals across all batches of a purchase; boughtCount also feeds the text of the download
     * dialog.
     */
    private int boughtCount = 0;
    private int failedCount = 0;
    private ArrayList<ChapterCatalog> unpaidList = new ArrayList<>();//所有不是免费且没有买过的
    private HashMap<String, Integer> idToPosition = new HashMap<>();//所有不是免费且没有买过的章节的id到ChapterGrouper中index的映射
    //待下载的章节：选中的免费或已购章节，以及购买成功的章节
    private ArrayList<ChapterCatalog> downloadableList = new ArrayList<>();

    /**
     * Ids reported as bought by all batches; onBatchFinished maps them back to chapters through
     * idToPosition and appends them to downloadableList.
     */
    private List<String> succeededIds = new ArrayList<>();
    private Dialog loadingDialog;

    /**
     * Tick counter for the title animation; reset to 0 whenever a download starts.
     */
    private int dotCount = 0;

    private CatalogDAO catalogDao = null;
    /**
     * Clearing loaded first lets the next catalog result pass the checks in loadChapters and
     * rebuild the list.
     */
    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {


        @Override
        public void onReLoad() {
            loaded = false;
            loadChapters();
        }
    };

    /**
     * One callback instance serves every batch of a purchase; each call counts one batch, and only
     * the call that completes the count leads on to the download step.
     */
    private ListResultCallback buyCallback = new ListResultCallback() {

        @Override
        public void onSuccess(List<String> success, List<String> fail) {

            // A successful batch updates the bought state before onBatchFinished runs, so chapters
            // flagged in onBatchBought are already bought when the final batch builds the download
            // list.
            finishedBatches++;
            boughtCount += success.size();
            failedCount += (fail.size() - success.size());
            succeededIds.addAll(success);
            onBatchBought(success);
            onBatchFinished("");
        }

        @Override
        public void onError(int code, String message, List<String> ids) {
            // A failed batch counts all of its ids as failed; no chapter from it is added to
            // succeededIds.
            failedBatches++;
            failedCount += ids.size();
            onBatchFinished(message);


        }
    };

    @Override
    public void onDownloadStart() {
        // Set here as well as in startPurchase so a download started from elsewhere for this book
        // still locks the selection UI.
        downloading = true;
    }

    @Override
    public void onProgress(boolean move, int total, int progress) {
        // Redraws the rows only when the downloader reports a change, then mirrors its total and
        // progress on the bar.
        if (move)
            chapterAdapter.notifyDataSetChanged();
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

    @Override
    public void onFinished(int fail, int success) {
        // Stops the dotted title animation first, then builds the toast text from the book name,
        // taken from whichever of the two record types was passed in the intent.
        handler.removeMessages(WHAT_DOT_TICK);
        String msg;
        if (record instanceof NovelRecord) {
            msg = ((NovelRecord) record).getBookName();
        } else {
            msg = ((BookIntroduction) record).name;
        }
        // With failures the toast names the book, success and fail counts; without failures only
        // the book name.
        if (fail > 0) {
            ToastUtils.showToast(this, getString(R.string.do_cache_success, msg, success, fail));
        } else {
            ToastUtils.showToast(this, getString(R.string.do_cache_success_nofail, msg));
        }
        // Reset runs before downloading is cleared, and loadAssets refreshes the balance that the
        // purchase has spent.
        resetAfterDownload();
        loadAssets();
        downloading = false;
    }

    /**
     * Clears the selection and calls rebuildChapterList, so chapters just cached move out of the
     * selectable maps and uncached free chapters are checked again; the select-info text therefore
     * shows the count after that rebuild, e.g. three uncached free chapters give a count of 3, not
     * 0.
     */
    private void resetAfterDownload() {
        selectedChapterIds.clear();
        pendingPurchaseIds.clear();
        selectedCountByGroup.clear();
        rebuildChapterList();
        selectAllButton.setText(R.string.select_all);
        selectedPrice = 0;
        refreshPriceViews();
        selectInfoView.setText(getString(R.string.chapter_select_info_label, selectedChapterIds.size()));
        chapterAdapter.notifyDataSetChanged();
        buyButton.setEnabled(true);
        // Hides the bar and restores its idle range so the next download starts from an empty bar.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setMax(PROGRESS_MAX);
        progressBar.setProgress(0);
    }

    /**
     * Consumes every child click. Taps are ignored while downloading and on rows whose checkbox is
     * hidden because the chapter is already cached.
     */
    private ExpandableListView.OnChildClickListener childClickListener =
            new ExpandableListView.OnChildClickListener() {
                /**
                 * Callback method to be invoked when a child in this expandable list has been clicked.
                 *
                 * @param parent        The ExpandableListConnector where the click happened
                 * @param v             The child view within the expandable list/ListView that was clicked
                 * @param groupPosition The group position that contains the child that
                 *                      was clicked
                 * @param childPosition The child position within the group
                 * @param id            The row id of the child that was clicked
                 * @return True if the click was handled
                 */
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition,
                                            long id) {
                    // Returning true also stops the list from handling the tap on its own.
                    if (downloading) return true;
                    ChapterListAdapter.ChildViewHolder holder =
                            (ChapterListAdapter.ChildViewHolder) v.getTag();
                    if (holder.checkBox.getVisibility() == View.VISIBLE) {
                        if (!holder.checkBox.isChecked()) {
                            // Flat index is the group's start index plus the child position, e.g.
                            // child 3 of a group starting at 100 maps to 103.
                            int flatIndex = chapterGrouper.flatIndex(groupPosition, childPosition);
                            if (cachedChapters.containsKey(flatIndex)) {
                                ChapterCatalog catalog = cachedChapters.get(flatIndex);
                                // Only unchecking skips this test; checking a chapter that still
                                // needs buying must leave room under MAX_SELECTABLE.
                                boolean needBuy = !catalog.isFree && !catalog.isbuyed;
                                if (needBuy && pendingPurchaseIds.size() + 1 > MAX_SELECTABLE) {
                                    ToastUtils.showToast(ZaldeToApplication.getInstance(),
                                            R.string.chapter_select_max);
                                    return true;
                                }
                            }
                        }
                        // The checkbox and row background change right away; selectChapter then
                        // updates the shared selection state and the totals.
                        holder.checkBox.toggle();
                        boolean b = holder.checkBox.isChecked();
                        holder.content.setBackgroundColor(b ? getResources().getColor(R.color.gray_F5F5F5) : getResources().getColor(R.color.transparent));
                        selectChapter(groupPosition, childPosition, holder.checkBox.isChecked());
                    }
                    return true;
                }
            };

    /**
     * Consumes every group click, so tapping a group row selects or deselects it instead of
     * expanding it; expansion is driven by the arrow in getGroupView.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener =
            new ExpandableListView.OnGroupClickListener() {
                /**
                 * Callback method to be invoked when a group in this expandable list has
                 * been clicked.
                 *
                 * @param parent        The ExpandableListConnector where the click happened
                 * @param v             The view within the expandable list/ListView that was clicked
                 * @param groupPosition The group position that was clicked
                 * @param id            The row id of the group that was clicked
                 * @return True if the click was handled
                 */
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    // A group whose chapters are all cached has nothing left to select.
                    if (chapterGrouper.getGroupRemaining(groupPosition) == 0)
                        return true;//忽略全部本地已缓存的分组
                    if (downloading) return true;

                    ChapterListAdapter.GroupViewHolder holder =
                            (ChapterListAdapter.GroupViewHolder) v.getTag();
                    // The group checkbox reflects the current full-selection state, and the click
                    // asks for the opposite.
                    boolean b = holder.checkBox.isChecked();
                    if (!b && chapterGrouper.getGroup(groupPosition).isPaid()
                            && ((pendingPurchaseIds.size() + 1) > MAX_SELECTABLE)) {
                        //超出可选最大章节

                        ToastUtils.showToast(ZaldeToApplication.getInstance(),
                                R.string.chapter_select_max);
                    } else {
                        selectGroup(groupPosition, !b);
                    }

                    return true;
                }
            };

    /**
     * Animates the title during a download: each tick appends dotCount % 4 dots and reposts after
     * 500 ms, so the dots cycle through 0 to 3 every two seconds until onFinished or onDestroy
     * removes the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DOT_TICK:
                    dotCount++;
                    StringBuilder text = new StringBuilder();
                    text.append(getString(R.string.title_patch_downloading));
                    // E.g. dotCount 6 gives 6 % 4 = 2 dots.
                    for (int i = 0; i < dotCount % 4; i++) {
                        text.append(".");
                    }
                    pageTitleView.setText(text.toString());
                    handler.sendEmptyMessageDelayed(WHAT_DOT_TICK, 500);
                    break;
            }
        }
    };
    private TextView discountView;
    private TextView limitDiscountTipView;
    /**
     * Either a NovelRecord or a BookIntroduction from the intent; it supplies the book name in
     * onFinished and the shelf entry in loadRecord.
     */
    private Parcelable record;


    /**
     * Opens the page only when both storage permissions are held; otherwise it asks for them first
     * and opens the page from the permission result.
     */
    public static void start(final Context context, String bid, Parcelable record) {
        if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startDownloadPage(context, bid, record);
        } else {
            requestStoragePermissionThenStart(context, bid, record);
        }
    }

    /**
     * The book id and record travel as extras under the keys "bid" and "record", read back in
     * onCreate.
     */
    private static void startDownloadPage(Context context, String bid, Parcelable record) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("record", record);
        context.startActivity(intent);
    }

    /**
     * Only a BaseFragmentActivity can route the permission result back, so for any other context
     * nothing happens; the callback is set before the request so the result reaches
     * handlePermissionResult.
     */
    private static void requestStoragePermissionThenStart(final Context context, final String bid, final Parcelable record) {
        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = (BaseFragmentActivity) context;
            PermissionUtils.PermissionCallback callback = new PermissionUtils.PermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    handlePermissionResult(permissions, grantResults, activity, bid, record);
                }
            };
            activity.setPermissionCallback(callback);
            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }


    /**
     * The results arrive in the order requested, write then read, and both must be granted to open
     * the page.
     */
    private static void handlePermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, final Activity activity, final String bid, final Parcelable record) {
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startDownloadPage(activity, bid, record);
        } else {
            //判断权限被拒绝的时候，是否被禁止再次请求，即用户点击了不再提醒
            boolean isShowRationale = false;
            // Stops at the first permission for which the system still allows a rationale.
            for (String permission : permissions) {
                isShowRationale = PermissionUtils.shouldShowRationale(activity, permission);
                if (isShowRationale) {
                    break;
                }
            }
            // With a rationale the dialog's settings button asks for the permissions again;
            // without one the denied dialog's buttons do nothing here.
            if (isShowRationale) {
                //这个框是在用户拒绝后在去请求的时候才会显示在系统权限中间，作为触发系统权限的入口
                PermissionDialogHelper.showSystemPermissionDeniedDialog(activity, permissions, new PermissionDialogHelper.PermissionCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onGoSettings() {
                        PermissionUtils.requestPermissions(activity, permissions);
                    }
                });
            } else {
                //提示用户应用需要这些权限，否则无法正常使用
                PermissionDialogHelper.showPermissionDeniedDialog(activity, permissions, new PermissionDialogHelper.PermissionCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onGoSettings() {
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The catalog load starts right away on a pool thread; the downloader's running flag is
        // copied into downloading so a download already in progress keeps the page locked.
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bid");
        record = getIntent().getParcelableExtra("record");
        loadChapters();
        catalogDao = new CatalogDAO(this);
        //更新下载组件
        downloader = BookDownloadManager.getInstance().getDownloader(bookId);
        downloader.setListener(this);
        downloading = downloader.running;
        // The batch discount arrives asynchronously; until it does, prices are shown with only the
        // VIP rate applied.
        ReadModel.getInstance().loadBatchPayDiscount(new ResultCallback<BatchPayDiscount>() {
            @Override
            public void onSuccess(BatchPayDiscount bean) {
                batchDiscount = bean;
            }

            @Override
            public void onFailed(int status, String statusDescription) {

            }
        }, bookId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty user id means not logged in; then the balance row shows a hint instead of
        // fetching assets.
        userInfo = UserDataStore.getInstance().getUserInfor();
        if (TextUtils.isEmpty(userInfo.u)) {
            balanceView.setText(R.string.download_not_logged);
        } else {
            loadAssets();
        }
        // Refreshes the button on each resume because the login state may have changed while
        // another page was open, e.g. after LoginActivity.
        refreshBuyButton();
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops the shared downloader from calling back into this page, and
        // the pending ticks are removed so the handler stops touching its views.
        super.onDestroy();
        if (catalogDao != null) {
            catalogDao.close();
        }
        BookDownloadManager.getInstance().detachListener(bookId);
        handler.removeMessages(WHAT_DOT_TICK);
    }

    /**
     * Skipped when not logged in. The result is ignored once the page is finishing, and the views
     * are redrawn on the main thread; refreshPriceViews then reads the shown balance from
     * UserDataStore.
     */
    private void loadAssets() {
        if (!TextUtils.isEmpty(userInfo.u)) {
            assetsLoader.requestAssetsInfo(new AssetsInfoManager.AssetsInfoCallback() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onLoaded(AssetsInfo info) {
                    if (!isFinishing()) {
                        assetsInfo = info;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshPriceViews();
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Fetches the catalog on a pool thread. onLoaded forwards to onUpdated, so the first nonempty
     * list, whichever callback brings it, is grouped and rebuilt on another pool thread while
     * holding the activity's monitor, the same lock rebuildChapterList takes.
     */
    private void loadChapters() {
        showLoading();
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReadModel.getInstance().loadCatalog(new BookshelfCallback() {
                    @Override
                    public void onLoaded(List<ChapterCatalog> chapterCatalogs) {
                        onUpdated(chapterCatalogs);
                    }

                    @Override
                    public void onUpdated(final List<ChapterCatalog> chapters) {
                        // Null or empty lists are dropped here, and so is any list that arrives
                        // after one has been applied.
                        if (!isFinishing() && !loaded) {
                            if (chapters != null && chapters.size() != 0) {
                                DefaultThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (DownloadActivity.this) {
                                        // Checked again under the lock because two results can
                                        // pass the outer test before either sets loaded.
                                        if (loaded) return;
                                        chapterGrouper.setChapters(chapters);
                                        rebuildChapterList();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                                if (chapters != null && chapters.size() != 0) {
                                                    chapterAdapter.notifyDataSetChanged();
                                                    selectInfoView.setText(getString(R.string.chapter_select_info_label, selectedChapterIds.size()));
                                                    refreshSelectAllText();
                                                    refreshBuyButton();
                                                } else {
                                                    showEmpty();
                                                }
                                            }
                                        });

                                        // Set inside the lock, so a second queued result finds it
                                        // true and returns.
                                        loaded = true;
                                        }
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onError(int status, final String statusDescription) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showNetworkError();
                                    ToastUtils.showToast(DownloadActivity.this, statusDescription);
                                }
                            });
                        }
                    }
                }, bookId, false, true, true);
            }
        });
    }

    @Override
    public void initViews() {
        pageTitleView = (TextView) findViewById(R.id.tv_title);
        titleInfoView = (TextView) findViewById(R.id.tv_title_info);
        selectAllButton = (TextView) findViewById(R.id.tv_select_btn);
        loadingView = (LoadingStatusView) findViewById(R.id.loading_status_view);

        if(loadingView != null){
            loadingView.setReLoadListener(reloadListener);
        }
        assetsInfo = UserDataStore.getInstance().getAssetsInfo();
        assetsLoader = AssetsInfoManager.getInstance();
        selectedChapterIds = new HashSet<>();
        pendingPurchaseIds = new HashSet<>();
        selectedCountByGroup = new HashMap<>();
        cachedChapters = new ConcurrentHashMap<>();
        unpaidChapters = new ConcurrentHashMap<>();
        chapterListView = (ExpandableListView) findViewById(R.id.chapter_list);
        chapterAdapter = new ChapterListAdapter();
        chapterListView.setAdapter(chapterAdapter);
        chapterListView.setOnChildClickListener(childClickListener);
        chapterListView.setOnGroupClickListener(groupClickListener);

        selectInfoView = (TextView) findViewById(R.id.tv_select_info);
        selectInfoView.setText(getString(R.string.chapter_select_info_label, selectedChapterIds.size()));

        purchaseValueView = ((TextView) findViewById(R.id.tv_select_purchase_value));
        // This view shows the undiscounted price struck through next to the discounted one.
        purchaseValueView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线

        selectValueView = (TextView) findViewById(R.id.tv_select_value);
        selectValueView.setText(getString(R.string.chapter_select_value_label, selectedPrice));

        balanceView = (TextView) findViewById(R.id.tv_balance_value);
        balanceView.setText(getString(R.string.chapter_select_balance_label, assetsInfo.acc, assetsInfo.coupon));

        buyButton = (TextView) findViewById(R.id.tv_buy_btn);
        buyInfoView = (TextView) findViewById(R.id.tv_buy_info);

        progressBar = (ProgressBar) findViewById(R.id.pb_download);

        balanceLayout = findViewById(R.id.ll_balance_view);

        discountView = (TextView) findViewById(R.id.tv_discount);
        limitDiscountTipView = (TextView) findViewById(R.id.tv_limit_discount_tip);
    }

    @Override
    public void initData() {
        // Routes the buy, select-all and back buttons to onClick.
        buyButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_download;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_select_btn:
                toggleSelectAll();
                break;
            case R.id.tv_buy_btn:
                onBuyClick();
                break;
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    private void showNetworkError() {
        if (loadingView != null) {
            loadingView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_try_again_later));
        }
    }

    private void showEmpty() {
        if (loadingView != null) {
            loadingView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * 全选或取消全选
     */
    private void toggleSelectAll() {
        // Full selection is recognised by comparing the selected count with the size of
        // cachedChapters, so cached chapters never count toward it.
        if (downloading) return;
        if (selectedChapterIds.size() == cachedChapters.size()) {
            selectedPrice = 0;
            selectedChapterIds.clear();
            pendingPurchaseIds.clear();
            selectedCountByGroup.clear();
            selectAllButton.setText(R.string.select_all);
        } else {
            // Selecting all copies the whole key sets instead of selecting group by group, then
            // sets every group's count to its remaining uncached chapters so all group checkboxes
            // show checked.
            selectedChapterIds.clear();
            pendingPurchaseIds.clear();
            selectedPrice = 0;
            //须使用全集而不是按照分组选中
            selectedChapterIds.addAll(cachedChapters.keySet());
            pendingPurchaseIds.addAll(unpaidChapters.keySet());
            int groupCount = chapterGrouper.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                selectedCountByGroup.put(i, chapterGrouper.getGroupRemaining(i));
            }
            // The price is rebuilt from zero; updateSelectedPrice skips free and bought chapters,
            // e.g. two unpaid chapters at 10 and 12 plus free ones give 22.
            for (int flatIndex : selectedChapterIds) {
                updateSelectedPrice(true, flatIndex);
            }
            selectAllButton.setText(R.string.deselect_all);
        }
        refreshBuyButton();
        refreshPriceViews();
        selectInfoView.setText(getString(R.string.chapter_select_info_label, selectedChapterIds.size()));
        chapterAdapter.notifyDataSetChanged();
    }


    /**
     * 点击购买
     */
    private void onBuyClick() {
        // With nothing selected, the toast says whether any uncached chapters remain at all.
        if (downloading) return;
        if (selectedChapterIds.size() == 0) {
            Toast.makeText(this, cachedChapters.size() == 0 ?
                            R.string.download_no_chapter_left :
                            R.string.download_no_chapter,
                    Toast.LENGTH_SHORT)
                    .show();
        } else if (!TextUtils.isEmpty(userInfo.u)) {
            // Compares the discounted price with balance plus coupons, e.g. price 100 at 0.8 needs
            // 80, so 50 + 20 = 70 sends the user to recharge.
            if (selectedPrice != 0 && ((selectedPrice * getDiscountRate()) > (assetsInfo.acc + assetsInfo.coupon))) {
                //判断余额
                Toast.makeText(this, R.string.charge_account_hint, Toast.LENGTH_SHORT).show();
                ActivityUtils.startActivity(this, RechargeCenterActivity.class);
            } else {
                startPurchase();
            }
        } else {
            // A logged-out user may still download a selection that costs nothing; any paid
            // selection sends them to log in.
            if (selectedPrice == 0) {
                startPurchase();
            } else {
                LoginActivity.startWithFrom(this, 24);
            }
        }
    }

    /**
     * 保存书籍记录
     */
    private void loadRecord() {
        // Adds the book to the shelf on a pool thread; the record's type picks addRecord or
        // addBook.
        if (record != null)
            DefaultThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (record instanceof NovelRecord)
                        BookshelfManager.getInstance(DownloadActivity.this).addRecord((NovelRecord) record);
                    else
                        BookshelfManager.getInstance(DownloadActivity.this).addBook((BookIntroduction) record);
                }
            });
    }

    /**
     * 执行购买操作
     */
    private void startPurchase() {
        // Splits the selection: free or bought chapters go straight to downloadableList, unpaid
        // ones to unpaidList with their id mapped to the flat index so bought ids can be traced
        // back later.
        downloadableList.clear();
        unpaidList.clear();
        idToPosition.clear();
        // Locks the page and disables the button before any request, so repeated taps do nothing.
        downloading = true;
        buyButton.setEnabled(false);
        if (selectedChapterIds.size() > 0) {
            for (int i : selectedChapterIds) {
                ChapterCatalog catalog = cachedChapters.get(i);
                if (catalog != null) {
                    if (catalog.isFree || catalog.isbuyed) {
                        downloadableList.add(catalog);
                    } else {
                        // Same chapter object as catalog, since cachedChapters was filled from
                        // chapterGrouper under the same flat index.
                        unpaidList.add(chapterGrouper.getChapterAt(i));
                        idToPosition.put(catalog.getID(), i);
                    }
                }
            }
        }
        // Orders by numeric chapter id, e.g. "9" before "12"; if either id is not a number the two
        // chapters' toString values are compared instead.
        Collections.sort(unpaidList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareChapters((ChapterCatalog) lhs,
                        (ChapterCatalog) rhs);
            }

            public int compareChapters(ChapterCatalog ca, ChapterCatalog cb) {
                int r;
                try {
                    r = Integer.valueOf(ca.getID()) - Integer.valueOf(cb.getID());
                } catch (NumberFormatException e) {
                    r = ca.toString().compareTo(cb.toString());
                }
                return r;
            }
        });
        // The same id ordering for the chapters that need no purchase.
        Collections.sort(downloadableList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareChapters((ChapterCatalog) lhs,
                        (ChapterCatalog) rhs);
            }

            public int compareChapters(ChapterCatalog ca, ChapterCatalog cb) {
                int r;
                try {
                    r = Integer.valueOf(ca.getID()) - Integer.valueOf(cb.getID());
                } catch (NumberFormatException e) {
                    r = ca.toString().compareTo(cb.toString());
                }
                return r;
            }
        });
        //提交的必定是没有购买的
        downloadChapters((List<ChapterCatalog>) unpaidList);
        loadRecord();
    }

    /**
     * 购买所选的收费章节
     */
    public void downloadChapters(final List<ChapterCatalog> chapters) {
        // Purchase step; the loading dialog stays up until onBatchFinished sees every batch back.
        if (chapters.size() == 0) {
            //没有需要购买的章节，直接开始执行下载
            showDownloadDialog(downloadableList, 0);
        } else {
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            // More than PROGRESS_MAX pending chapters use one batch-pay request, so batchCount is
            // 1; e.g. 23 pending chapters make one call, 7 make two buyChapters calls.
            if (pendingPurchaseIds.size() > PROGRESS_MAX) {
                DefaultThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> ids = new ArrayList<>();
                        for (int i = 0; i < chapters.size(); i++) {
                            ids.add(chapters.get(i).getID());
                        }

                        downloading = true;//强行置为下载中
                        batchCount = 1;
                        finishedBatches = 0;
                        failedBatches = 0;
                        totalChapters = chapters.size();
                        boughtCount = 0;
                        failedCount = 0;
                        succeededIds.clear();
                        // The amount charged is the discounted price cut to an integer, e.g. 105
                        // at 0.85 = 89.25 becomes 89.
                        ReadModel.getInstance().batchPayChapterList(buyCallback, bookId, ids, (int) (selectedPrice * getDiscountRate()));
                    }
                });

            } else {
                DefaultThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<ArrayList<String>> allIds = new ArrayList<>();
                        ArrayList<String> ids = new ArrayList<>();
                        int i = 0;
                        for (i = 0; i < chapters.size(); i++) {
                            ids.add(chapters.get(i).getID());
                            // A batch closes after every fifth id and at the last id, e.g. 7 ids
                            // close at indexes 4 and 6.
                            if ((i + 1) % BATCH_SIZE == 0 || i == (chapters.size() - 1)) {
                                allIds.add(ids);
                                ids = new ArrayList<>();
                            }
                        }

                        downloading = true;//强行置为下载中
                        // Counters are reset before any request goes out, so callbacks from this
                        // purchase always find them set.
                        batchCount = allIds.size();
                        finishedBatches = 0;
                        failedBatches = 0;
                        totalChapters = chapters.size();
                        boughtCount = 0;
                        failedCount = 0;
                        succeededIds.clear();
                        //按BATCH_SIZE个章节为一个批次
                        for (i = 0; i < allIds.size(); i++) {
                            ids = allIds.get(i);
                            ReadModel.getInstance().buyChapters(buyCallback, bookId, ids, true);
                        }
                    }
                });
            }

        }
    }

    private double getDiscountRate() {
        // Result is the lowest of the batch-discount rate and the VIP rate, where 1 means no
        // discount.
        double batchBuyDiscount = 1;

        if (batchDiscount != null && batchDiscount.isOpenDiscount()) {
            List<BatchPayDiscountConfig> configs;
            // The limited-time tiers replace the normal ones only while they are open and the
            // current time is within their start and expiry times.
            if (batchDiscount.limitDiscount != null && batchDiscount.limitDiscount.isOpen() &&
                    System.currentTimeMillis() >= batchDiscount.limitDiscount.fixStartTime() &&
                    System.currentTimeMillis() <= batchDiscount.limitDiscount.fixExpireTime()) {
                configs = batchDiscount.limitDiscount.configs;
            } else {
                configs = batchDiscount.configs;
            }
            if (configs != null && !configs.isEmpty()) {
                // Tiers are walked from the first until one needs more chapters than are pending,
                // keeping the lowest rate, e.g. tiers (10, 0.9) and (50, 0.8) give 0.9 for 30
                // pending and 1 for 5 pending.
                if (configs.get(0).num <= pendingPurchaseIds.size()) {
                    for (int i = 0; i < configs.size() && configs.get(i).num <= pendingPurchaseIds.size(); i++) {
                        batchBuyDiscount = Math.min(configs.get(i).discount, batchBuyDiscount);
                    }
                }
            }
        }
        GetUserLevelInfo userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();
        // A VIP rate counts only when strictly between 0 and 1; e.g. VIP 0.95 against batch 0.9
        // yields 0.9.
        if (userLevelInfo != null && (userLevelInfo.vipDiscount > 0 && userLevelInfo.vipDiscount < 1)) {
            return Math.min(userLevelInfo.vipDiscount, batchBuyDiscount);
        }

        return batchBuyDiscount;
    }

    /**
     * 弹出下载确认对话框
     */
    private void showDownloadDialog(final ArrayList<ChapterCatalog> chapters, final int bought) {
        // Offline, a confirmation dialog comes before the download; online, the download starts at
        // once.
        if (!NetworkUtils.isNetworkConnected(this)) {
            final CenterMessageDialog dialog = new CenterMessageDialog(this);
            dialog.setTitleText(getString(R.string.me_concern_unconcern_hint_title));
            dialog.setConfirmButtonRes(R.string.title_patch_download, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloader.startDownload(chapters);
                    progressBar.setVisibility(View.VISIBLE);
                    dotCount = 0;
                }
            });
            dialog.setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling undoes the lock taken in startPurchase so the user can select
                    // again.
                    boughtCount = 0;
                    downloading = false;
                    buyButton.setEnabled(true);
                    dialog.dismiss();
                }
            });
            // When chapters were bought, the message also states how many, taken from boughtCount.
            if (bought == 0) {
                dialog.setMessage(getString(R.string.chapter_download_dialog_message,
                        calculateSizeText(chapters)));
            } else {
                dialog.setMessage(getString(R.string.chapter_download_dialog_buy_message, boughtCount,
                        calculateSizeText(chapters)));
            }
            dialog.setCancelable(false);
            dialog.show();
        } else {
            downloader.startDownload(chapters);
            progressBar.setVisibility(View.VISIBLE);
            dotCount = 0;
        }

    }

    /**
     * Estimates download size as chapter size times 2 bytes times 0.7, e.g. two chapters of 3000
     * give 12000 bytes and an estimate of 8400.
     */
    private String calculateSizeText(ArrayList<ChapterCatalog> chapters) {
        long count = 0;
        for (int i = 0; i < chapters.size(); i++) {
            ChapterCatalog catalog = chapters.get(i);
            count += catalog.size * 2;//中文占2字节
        }
        return SdCardFileUtils.formatFileSize((long) (count * 0.7));//按0.7的系数估算下载大小
    }

    /**
     * 单批次购买结束的回调
     */
    private void onBatchFinished(final String msg) {
        // Runs on the main thread after every batch; only the batch that brings finished plus
        // failed up to batchCount dismisses the loading dialog, adds the bought chapters to
        // downloadableList and picks the toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chapterAdapter.notifyDataSetChanged();
                String text = msg;

                if (finishedBatches + failedBatches >= batchCount) {
                    loadingDialog.dismiss();
                    for (int i = 0; i < succeededIds.size(); i++) {
                        ChapterCatalog catalog = chapterGrouper
                                .getChapterAt(idToPosition.get(succeededIds.get(i)));
                        if (catalog != null) {
                            downloadableList.add(catalog);
                        }
                    }
                    // Nothing bought: the server message is kept when nothing is downloadable,
                    // otherwise the toast says the free chapters will still be fetched. Partial
                    // failure shows both counts, and an all-success case differs only by network
                    // state.
                    if (boughtCount == 0) {
                        text = downloadableList.size() == 0 ? text : getString(R.string.do_buy_fail_free);
                    } else if (failedCount > 0) {
                        text = getString(R.string.do_buy_success, boughtCount, failedCount);
                    } else if (!NetworkUtils.isNetworkConnected(DownloadActivity.this)) {
                        text = getString(R.string.do_buy_success_msg);
                    } else {
                        text = getString(R.string.do_buy_success_nofail);
                    }
                    ToastUtils.showToast(DownloadActivity.this, text);
                    // With nothing to download the page resets; otherwise the free, already bought
                    // and newly bought chapters go to the download dialog together.
                    if (downloadableList.size() == 0) {
                        //没有可下载的章节，直接重置
                        resetAfterDownload();
                    } else {
                        showDownloadDialog(downloadableList, boughtCount);
                    }
                }
            }
        });
    }

    /**
     * 单批次购买后更新本地章节购买状态
     */
    private void onBatchBought(List<String> success) {
        // Keeps only reported ids that were in unpaidList and flags the matching chapters as
        // bought in memory. It then records them through catalogDao on a pool thread. The id check
        // at the stored flat index makes sure the index still points at the same chapter before
        // the flag is set.
        ArrayList<String> boughtIds = new ArrayList<>();
        List<ChapterCatalog> unpaidListTmp = unpaidList;
        for (String id : success) {
            for (ChapterCatalog unpaid : unpaidListTmp) {
                if (unpaid.getID().equals(id)) {
                    boughtIds.add(unpaid.getID());
                }
            }
        }

        // No matching id means no flag changes and no database write.
        if (boughtIds.size() == 0) return;
        for (int i = 0; i < boughtIds.size(); i++) {
            if (idToPosition.containsKey(boughtIds.get(i))) {
                int index = idToPosition.get(boughtIds.get(i));
                if (chapterGrouper.getChapterAt(index) != null &&
                        chapterGrouper.getChapterAt(index).id.equals(boughtIds.get(i))) {
                    String s = boughtIds.get(i);
                    ChapterCatalog c = chapterGrouper.getChapterAt(idToPosition.get(s));
                    if (c != null) {
                        c.isbuyed = true;
                    }
                }
            }
        }

        final ArrayList<String> finalBoughtIds = boughtIds;
        // The database write happens off the main thread; the in-memory flags above are already
        // set when it runs.
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                catalogDao.markChaptersBought(bookId, finalBoughtIds);
            }
        });
    }

    /**
     * 重新建立缓存列表，此项操作费时，请勿在主线程调用
     */
    @WorkerThread
    private synchronized void rebuildChapterList() {
        // Synchronized on the activity, the same monitor as the catalog worker in loadChapters. A
        // chapter that has a stored expiry above 0 and is free or bought counts as cached: it
        // raises its group's cached count and stays out of the selectable maps. Every other
        // chapter goes into cachedChapters, and the unpaid ones also into unpaidChapters.
        cachedChapters.clear();
        unpaidChapters.clear();
        ChapterGrouper.ChapterGroup group;
        for (int groupIndex = 0; groupIndex < chapterGrouper.getGroupCount();
             groupIndex++) {
            group = chapterGrouper.getGroup(groupIndex);
            // Counts restart at zero on every rebuild, so a rebuild after a download reflects the
            // newly cached chapters.
            group.resetSelected();
            for (int childIndex = 0; childIndex < group.chapterCount;
                 childIndex++) {
                ChapterCatalog catalog = chapterGrouper.getChapter(groupIndex,
                        childIndex);

                // An expiry above 0 means the chapter is held locally; the adapter reads the same
                // value to hide checkboxes.
                long expireTime = ReadModel.getInstance().getChapterExpiry(bookId, catalog.id, catalog.isFree);

                if (expireTime > 0 && (catalog.isbuyed || catalog.isFree)) {
                    group.incrementSelected();
                } else {
                    cachedChapters.put(chapterGrouper.flatIndex(groupIndex, childIndex), catalog);
                    if (!catalog.isFree && !catalog.isbuyed) {
                        unpaidChapters.put(chapterGrouper.flatIndex(groupIndex, childIndex), catalog);
                    }
                }

                // setChapterChecked only accepts chapters found in cachedChapters, so only free
                // chapters not yet cached end up checked.
                if (catalog.isFree) {
                    setChapterChecked(groupIndex, childIndex, true);//免费章节默认勾选
                }

            }
        }
    }

    private boolean isChapterSelected(int groupIndex, int childIndex) {
        // Drives the checkbox state of each row as recycled views are bound.
        return selectedChapterIds.contains(chapterGrouper.flatIndex(groupIndex, childIndex));
    }

    /**
     * 全选或全不选指定分组
     */
    private void selectGroup(int groupIndex, boolean select) {
        // A paid group that would go past MAX_SELECTABLE is expanded so the user can pick chapters
        // one by one; each chapter is still checked individually and refused when over the limit.
        boolean dirty = false;
        int countOfGroup = chapterGrouper.getGroupChapterCount(groupIndex);

        if (select && chapterGrouper.getGroup(groupIndex).isPaid() &&
                (pendingPurchaseIds.size() + countOfGroup) > MAX_SELECTABLE) {
            //超出最大可选章节，展开当前组
            chapterListView.expandGroup(groupIndex);
        }

        for (int childIndex = 0; childIndex < countOfGroup; childIndex++) {
            // OR-ing the results means views are refreshed once, and only if at least one chapter
            // changed.
            dirty |= setChapterChecked(groupIndex, childIndex, select);
        }
        if (dirty) {
            chapterAdapter.notifyDataSetChanged();
            refreshPriceViews();
            refreshSelectAllText();
            refreshBuyButton();
            selectInfoView.setText(getString(R.string.chapter_select_info_label, selectedChapterIds.size()));
        }
    }

    /**
     * 选中一个章节
     */
    private void selectChapter(int groupIndex, int childIndex, boolean select) {
        // Views are redrawn only when the selection actually changed.
        if (setChapterChecked(groupIndex, childIndex, select)) {
            chapterAdapter.notifyDataSetChanged();
            refreshPriceViews();
            refreshSelectAllText();
            refreshBuyButton();
            selectInfoView.setText(getString(R.string.chapter_select_info_label, selectedChapterIds.size()));
        }
    }

    /**
     * Returns whether the selection changed. Only chapters in cachedChapters can be checked, and a
     * chapter already selected makes add return false, so price and group count are never counted
     * twice; unchecking works for any selected flat index.
     */
    private boolean setChapterChecked(int groupIndex, int childIndex, boolean checked) {
        boolean dirty = false;
        int flatIndex = chapterGrouper.flatIndex(groupIndex, childIndex);
        if (checked) {
            boolean needBuy = false;
            if (cachedChapters.containsKey(flatIndex)) {
                needBuy = !cachedChapters.get(flatIndex).isFree && !cachedChapters.get(flatIndex).isbuyed;
                if (needBuy && pendingPurchaseIds.size() + 1 > MAX_SELECTABLE) {
                    //超出最大可选章节
                    ToastUtils.showToast(ZaldeToApplication
                            .getInstance(), R.string.chapter_select_max);
                } else if (selectedChapterIds.add(flatIndex)) {
                    if (needBuy) {
                        pendingPurchaseIds.add(flatIndex);
                    }
                    updateSelectedPrice(true, flatIndex);
                    updateGroupCount(groupIndex, true);
                    dirty = true;
                }
            }
        } else if (selectedChapterIds.remove(flatIndex)) {
            pendingPurchaseIds.remove(flatIndex);
            updateSelectedPrice(false, flatIndex);
            updateGroupCount(groupIndex, false);
            dirty = true;
        }
        return dirty;
    }

    private void refreshPriceViews() {
        // Covers three things: the selected price with any discount, the tip for the best tier not
        // yet reached, and the balance line.
        double discount = getDiscountRate();
        if (discount > 0 && discount < 1) {//自定义折扣
            // E.g. price 100 at 0.85 shows 85, with 100 struck through beside it.
            String valueLabel = getString(R.string.chapter_select_value_label, (int) (selectedPrice * discount));
            String purchaseString = getString(R.string.chapter_select_value_label, selectedPrice);
            selectValueView.setText(valueLabel);
            purchaseValueView.setText(purchaseString);
            // BigDecimal.valueOf takes the double's shortest decimal text, so the rate times 10
            // gives a clean label, e.g. 0.85 becomes 8.5 and 0.8 becomes 8 with the fraction
            // dropped.
            double tmpDis = BigDecimal.valueOf(discount).multiply(BigDecimal.valueOf(10)).doubleValue();
            String pCountText = tmpDis == Math.ceil(tmpDis) ? String.valueOf((int) tmpDis) : String.valueOf(tmpDis);

            String disString;
            GetUserLevelInfo userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();

            // The VIP label is shown only when the applied rate is exactly the VIP rate; otherwise
            // it is labelled as a batch discount.
            if (userLevelInfo != null &&
                    (userLevelInfo.vipDiscount > 0 && userLevelInfo.vipDiscount < 1) &&
                    userLevelInfo.vipDiscount == discount) {
                disString = getString(R.string.format_vip_discount, userLevelInfo.vipLevel, pCountText);
            } else {
                disString = getString(R.string.format_batchbuy_discount, pCountText);
            }
            discountView.setVisibility(View.VISIBLE);
            discountView.setText(disString);
            purchaseValueView.setVisibility(View.VISIBLE);
        } else {
            selectValueView.setText(getString(R.string.chapter_select_value_label, selectedPrice));
            discountView.setVisibility(View.INVISIBLE);
            purchaseValueView.setVisibility(View.GONE);
        }


        // Finds the best tier on offer, meaning the lowest rate and the chapter count it needs,
        // from the same tier list getDiscountRate picks; a lower VIP rate wins with a count of 0.
        int minPaynum = 0;
        double minDiscount = 1;
        if (batchDiscount != null && batchDiscount.isOpenDiscount()) {
            List<BatchPayDiscountConfig> configs = new ArrayList<>();
            if (batchDiscount.limitDiscount != null && batchDiscount.limitDiscount.isOpen() &&
                    System.currentTimeMillis() >= batchDiscount.limitDiscount.fixStartTime() &&
                    System.currentTimeMillis() <= batchDiscount.limitDiscount.fixExpireTime()) {
                configs = batchDiscount.limitDiscount.configs;
            } else {
                configs = batchDiscount.configs;
            }
            if (configs != null && !configs.isEmpty()) {
                for (int i = 0; i < configs.size(); i++) {
                    if (configs.get(i).discount < minDiscount) {
                        minDiscount = configs.get(i).discount;
                        minPaynum = configs.get(i).num;
                    }
                }
            }
        }

        GetUserLevelInfo userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();
        if (userLevelInfo != null &&
                (userLevelInfo.vipDiscount > 0 && userLevelInfo.vipDiscount < 1)) {
            if (userLevelInfo.vipDiscount < minDiscount) {
                minDiscount = userLevelInfo.vipDiscount;
                minPaynum = 0;
            }
        }

        float distance = 0f;
        View discountRoot = findViewById(R.id.ll_discount);
        if (discountRoot != null) {
            // The tip is hidden when the current rate is already the best; otherwise it shows how
            // many more chapters reach the best tier, e.g. tier (50, 0.8) with 30 pending shows
            // 20.
            if (minDiscount >= discount) {
                limitDiscountTipView.setVisibility(View.GONE);
                discountRoot.setTranslationX(distance);
            } else {
                double tmpDis = BigDecimal.valueOf(minDiscount).multiply(BigDecimal.valueOf(10)).doubleValue();
                String pCountText = tmpDis == Math.ceil(tmpDis) ? String.valueOf((int) tmpDis) : String.valueOf(tmpDis);
                limitDiscountTipView.setVisibility(View.VISIBLE);
                limitDiscountTipView.setText(getString(R.string.chapter_select_limit_discount_tip,
                        minPaynum - (pendingPurchaseIds == null ? 0 : pendingPurchaseIds.size()),
                        pCountText));
                if (discountView.getVisibility() != View.VISIBLE) {
                    discountView.setVisibility(View.GONE);
                    discountRoot.setTranslationX(distance);
                } else {
                    // The row is hidden until both views have been laid out, then shifted right by
                    // half of the tip width plus margin, e.g. discount 100, tip 200, margin 10
                    // gives 310 / 2 - 100 / 2 = 105.
                    discountRoot.setVisibility(View.INVISIBLE);
                    discountView.post(new Runnable() {
                        @Override
                        public void run() {
                            limitDiscountTipView.post(new Runnable() {
                                @Override
                                public void run() {
                                    float distance;
                                    int kV = discountView.getWidth();
                                    int lDV = limitDiscountTipView.getWidth();
                                    lDV += kV;
                                    lDV += ((LinearLayout.LayoutParams) limitDiscountTipView.getLayoutParams()).leftMargin;
                                    distance = lDV / 2 - discountView.getWidth() / 2;
                                    discountRoot.setTranslationX(distance);
                                    discountRoot.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                }
            }
        }


        // The shown balance is read again from UserDataStore whenever the price views refresh.
        userInfo = UserDataStore.getInstance().getUserInfor();
        if (!TextUtils.isEmpty(userInfo.u)) {
            assetsInfo = UserDataStore.getInstance().getAssetsInfo();
            balanceView.setText(getString(R.string.chapter_select_balance_label, assetsInfo.acc, assetsInfo.coupon));
        }
    }

    private void refreshSelectAllText() {
        // The label is frozen while downloading and follows the same size test as toggleSelectAll.
        if (downloading) return;
        if (selectedChapterIds.size() == cachedChapters.size()) {
            selectAllButton.setText(R.string.deselect_all);
        } else {
            selectAllButton.setText(R.string.select_all);
        }
    }

    private void refreshBuyButton() {
        // A free-only selection shows a plain cache button and hides the balance row; a paid one
        // shows pay or log-in-to-pay depending on the login state.
        if (selectedPrice == 0) {
            buyButton.setText(R.string.do_cache);
            buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yellow_stroke_bg_selector));
            buyButton.setTextColor(getResources().getColorStateList(R.color.text_yellow_gray_color));
            balanceLayout.setVisibility(View.GONE);
        } else {
            balanceLayout.setVisibility(View.VISIBLE);
            if (UserAccountManager.getInstance().isLoggedIn()) {
                buyButton.setText(R.string.do_cache_pay);
                buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red_bg_selector));
                buyButton.setTextColor(getResources().getColor(R.color.white));
                buyInfoView.setText(R.string.do_cache_pay_info);
                buyInfoView.setVisibility(View.VISIBLE);
            } else {
                buyButton.setText(R.string.do_cache_pay_log_text);
                buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red_stroke_white_bg_round_selector));
                buyButton.setTextColor(getResources().getColor(R.color.btn_common_red_normal));
                buyInfoView.setText(R.string.do_cache_pay_log);
                buyInfoView.setVisibility(View.VISIBLE);
            }
        }
        // The button is enabled only with a selection and no purchase or download under way.
        if (downloading) {
            buyButton.setEnabled(false);
        } else {
            buyButton.setEnabled(selectedChapterIds.size() == 0 ? false : true);
        }

        selectInfoView.setVisibility(selectedChapterIds.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateSelectedPrice(boolean add, int flatIndex) {
        // Reads the chapter's current free and bought flags, so free and bought chapters change
        // the total by 0.
        ChapterCatalog chapterCatalog = chapterGrouper.getChapterAt(flatIndex);
        if (chapterCatalog != null && !chapterCatalog.isFree && !chapterCatalog.isbuyed) {
            selectedPrice += (add ? 1 : -1) * chapterCatalog.price;
        }
    }

    private int getSelectedCount(int groupIndex) {
        Integer count = selectedCountByGroup.get(groupIndex);
        return count == null ? 0 : count;
    }

    private void updateGroupCount(int groupIndex, boolean add) {
        // Clamped at 0 so removing from an empty count never goes negative.
        int count = getSelectedCount(groupIndex);
        count += add ? 1 : -1;
        if (count < 0) count = 0;
        selectedCountByGroup.put(groupIndex, count);
    }

    /**
     * Splits the flat chapter list into contiguous groups; a flat index is a position in that
     * list, and each group owns the range from startIndex to startIndex + chapterCount - 1.
     */
    class ChapterGrouper {
        public static final int TYPE_FREE_FIRST = 1;
        public static final int TYPE_FREE = 2;
        public static final int TYPE_PAID_FIRST = 3;
        public static final int TYPE_PAID = 4;
        /**
         * Groups end at multiples of GROUP_SIZE, as computed in setChapters.
         */
        public static final int GROUP_SIZE = 50;
        public static final int GROUP_ALIGN = 50;
        /**
         * Filled with the group's 1-based first and last chapter numbers.
         */
        public String titleFormat = "第%d - 第%d章";//分组标题格式
        private List<ChapterGroup> groups = new ArrayList<ChapterGroup>();
        private List<ChapterCatalog> chapters = null;

        public ChapterGrouper() {
        }

        /**
         * 设置章节数据
         */
        public void setChapters(List<ChapterCatalog> list) {
            // A new group starts at the first chapter, when the index reaches expect_size, or when
            // a paid chapter follows a free group. A paid-to-free change does not split a group,
            // and once a paid chapter is seen every later group is a paid type.
            chapters = list;
            //重新分组
            groups.clear();
            if (this.chapters == null || this.chapters.size() == 0) return;
            ChapterGroup group = null;
            boolean hasFoundPaid = false;//第一个收费章节
            int expect_size = GROUP_ALIGN;
            for (int i = 0; i < this.chapters.size(); i++) {
                boolean paid = !this.chapters.get(i).isFree;
                //当满足以下任一条件时需要新建分段
                if (group == null ||
                        i >= expect_size ||
                        (group.isPaid() == false && paid)) {
                    // Closing the previous group sets its count and title, e.g. a group started at
                    // 50 and closed at 100 covers chapters 51 to 100.
                    if (group != null) {
                        //将上一分段起始位置到当前位置的结果设置为上一分段的章节数
                        group.chapterCount = i - group.startIndex;
                        group.title = String.format(Locale.CHINA, titleFormat,
                                group.startIndex + 1, group.startIndex
                                        + group.chapterCount);

                        groups.add(group);
                    }
                    group = new ChapterGroup();
                    group.startIndex = i;
                    // The next boundary is the smallest multiple of 50 not below i + 50, e.g. i =
                    // 50 gives 100, and a group starting at the first paid chapter i = 30 also
                    // runs to 100, so it holds 70 chapters.
                    expect_size = (int) (Math.ceil((i + GROUP_SIZE) / (double) GROUP_SIZE))
                            * GROUP_SIZE;
                    //还没有分组或当前是第一个收费章节时，为同类中的第一组
                    boolean isFirstPaid = groups.size() == 0 || (paid && !hasFoundPaid);
                    //当前章节收费或之前已出现收费章节，则是收费组，否则是免费组
                    if (paid || hasFoundPaid) {
                        hasFoundPaid = true;
                        group.groupType = isFirstPaid ? TYPE_PAID_FIRST : TYPE_PAID;
                    } else {
                        group.groupType = isFirstPaid ? TYPE_FREE_FIRST : TYPE_FREE;
                    }

                }
            }
            // The loop only closes a group when it starts the next, so the last open group is
            // closed here.
            if (group != null) {
                //封闭最后一个分段，将其起始位置到末尾的结果设置为该分段的章节数
                group.chapterCount = this.chapters.size() - group.startIndex;
                group.title = String.format(Locale.CHINA, titleFormat,
                        group.startIndex + 1, group.startIndex
                                + group.chapterCount);
                groups.add(group);
            }
        }

        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        public ChapterGroup getGroup(int index) {
            if (groups == null || index < 0 || index >= groups.size()) {
                return null;
            }
            return groups.get(index);
        }

        public int getGroupChapterCount(int index) {
            ChapterGroup group = getGroup(index);
            return group == null ? 0 : group.chapterCount;
        }

        public int getGroupRemaining(int index) {
            // Chapters not yet cached; an invalid index gives 0, which makes groupClickListener
            // ignore the click.
            ChapterGroup group = getGroup(index);
            return group == null ? 0 : group.getRemaining();
        }

        public ChapterCatalog getChapter(int groupIndex, int childIndex) {
            ChapterGroup group = getGroup(groupIndex);
            if (group == null || childIndex < 0 || childIndex >= group.chapterCount) {
                return null;
            }
            return getChapterAt(group.startIndex + childIndex);
        }

        /**
         * 将(group,child)坐标转换为平面数组坐标
         */
        public int flatIndex(int groupIndex, int childIndex) {
            // Returns -1 for an unknown group; the child index is not range-checked, and
            // getChapterAt returns null for out-of-range flat indexes.
            if (groupIndex < 0 || groupIndex >= groups.size()) {
                return -1;
            }
            return getGroup(groupIndex).startIndex + childIndex;
        }

        public int flatIndexOf(ChapterPosition p) {
            // Same mapping as flatIndex, taking both coordinates from a ChapterPosition.
            if (p == null || p.groupIndex < 0 || p.groupIndex >= groups.size()) {
                return -1;
            }
            return getGroup(p.groupIndex).startIndex + p.childIndex;
        }

        public int getChapterCount() {
            return chapters == null ? 0 : chapters.size();
        }

        public ChapterCatalog getChapterAt(int index) {
            // Returns null instead of throwing for -1 or past-the-end indexes, which callers such
            // as updateSelectedPrice test for.
            if (chapters == null || index < 0 || index >= chapters.size()) {
                return null;
            }
            return chapters.get(index);
        }

        /**
         * 二级坐标
         */
        class ChapterPosition {
            /**
             * Group and child coordinates of one chapter in the expandable list.
             */
            int groupIndex;
            int childIndex;
        }

        /**
         * 单个分组
         */
        class ChapterGroup {
            String title;
            int startIndex;
            int chapterCount;
            int groupType;
            /**
             * Counts the chapters rebuildChapterList found cached, not the user's selection, which
             * lives in selectedCountByGroup.
             */
            int selectedCount = 0;

            /**
             * 是否是收费组
             */
            boolean isPaid() {
                // Both paid types count, so the first paid group and the ones after it are treated
                // alike for the selection limit.
                return groupType == TYPE_PAID || groupType == TYPE_PAID_FIRST;
            }

            /**
             * 本地已缓存数量加1
             */
            void incrementSelected() {
                selectedCount++;
            }

            /**
             * 本地已缓存数量设置为0
             */
            void resetSelected() {
                selectedCount = 0;
            }

            /**
             * 本地未缓存的剩余数量
             */
            int getRemaining() {
                // Chapters left to select; 0 hides the group checkbox and shows the cached tag.
                return chapterCount - selectedCount;
            }
        }

    }

    /**
     * Reads chapterGrouper and the selection state directly. Since hasStableIds is false and every
     * id is 0, each notifyDataSetChanged rebinds all visible rows.
     */
    private class ChapterListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return chapterGrouper.getChapter(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {
            ChapterCatalog chapter = (ChapterCatalog) getChild(groupPosition, childPosition);
            if (chapter != null) {
                // Standard view-holder reuse: inflate and tag on first use, read the tag on
                // recycled views.
                ChildViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(DownloadActivity.this)
                            .inflate(R.layout.item_download_chapter, parent, false);
                    holder = new ChildViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.chapter_name);
                    holder.valueView = (TextView) convertView.findViewById(R.id.chapter_value);
                    holder.tagView = (TextView) convertView.findViewById(R.id.chapter_tag);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                    holder.divider = convertView.findViewById(R.id.divider);
                    holder.content = convertView.findViewById(R.id.item_content);
                    convertView.setTag(holder);
                } else {
                    holder = (ChildViewHolder) convertView.getTag();
                }

                // An expiry above 0 means the chapter is cached locally, the same test
                // rebuildChapterList uses.
                long expireTime = ReadModel.getInstance().getChapterExpiry(bookId, chapter.id, chapter
                        .isFree);

                holder.nameView.setText(chapter.name);
                // 0 is free, 1 unpaid and 2 bought; a free chapter is type 0 even if its bought
                // flag is set.
                int type = 0;
                if (chapter.isFree) {
                    type = 0;
                } else if (chapter.isbuyed) {
                    type = 2;
                } else {
                    type = 1;
                }
                switch (type) {
                    case 0://免费
                        holder.nameView.setTextColor(
                                getResources().getColor(R.color.black_2B2B2B));
                        holder.valueView.setVisibility(View.GONE);
                        // A cached free chapter shows the cached tag and loses its checkbox, so
                        // childClickListener ignores it.
                        holder.tagView.setVisibility(expireTime > 0 ? View.VISIBLE :
                                View.GONE);//免费章节也存在未过期
                        holder.tagView.setText(R.string.chapter_cached);
                        holder.checkBox.setVisibility(expireTime > 0 ? View.GONE :
                                View.VISIBLE);
                        break;
                    case 1://收费
                        holder.nameView.setTextColor(
                                getResources().getColor(R.color.black_2B2B2B));
                        // Unpaid chapters always show their price and a checkbox.
                        holder.valueView.setVisibility(View.VISIBLE);
                        holder.valueView.setText(getString(R.string.chapter_item_value_label,
                                chapter.price));
                        holder.tagView.setVisibility(View.GONE);
                        holder.checkBox.setVisibility(View.VISIBLE);
                        break;
                    case 2://已购
                        holder.nameView.setTextColor(
                                getResources().getColor(R.color.black_2B2B2B));
                        holder.valueView.setVisibility(View.VISIBLE);
                        holder.valueView.setText(getString(R.string.chapter_item_value_label,
                                chapter.price));
                        holder.tagView.setVisibility(View.VISIBLE);
                        // A bought chapter is tagged cached or bought and can only be selected
                        // while it is not cached.
                        holder.tagView.setText(expireTime > 0 ? R.string.chapter_cached :
                                R.string.chapter_bought);
                        holder.checkBox.setVisibility(expireTime > 0 ? View.GONE : View.VISIBLE);
                        break;
                }
                boolean isSelected = isChapterSelected(groupPosition, childPosition);

                // Always set from selectedChapterIds because recycled rows may still carry another
                // row's check state.
                holder.checkBox.setChecked(isSelected);
                holder.content.setBackgroundColor(isSelected ? getResources().getColor(R.color.gray_F5F5F5) : getResources().getColor(R.color.transparent));
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return chapterGrouper.getGroupChapterCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupInfo(groupPosition);
        }

        public ChapterGrouper.ChapterGroup getGroupInfo(int groupPosition) {
            // Returns null for invalid positions, in which case getGroupView leaves convertView
            // unchanged.
            return chapterGrouper.getGroup(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return chapterGrouper.getGroupCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            ChapterGrouper.ChapterGroup group = getGroupInfo(groupPosition);

            if (group != null) {
                GroupViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(DownloadActivity.this)
                            .inflate(R.layout.item_download_group, parent, false);
                    holder = new GroupViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.text_view_head);
                    holder.arrowView = (AnimationImageView) convertView.findViewById(R.id.img_view_arrow);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                    holder.tagView = convertView.findViewById(R.id.tag);
                    holder.divider = convertView.findViewById(R.id.divider);
                    holder.chapterName = (TextView) convertView.findViewById(R.id.chapter_name);
                    holder.groupInfo = (TextView) convertView.findViewById(R.id.tv_group_info);

                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }

                holder.title.setVisibility(View.GONE);
                holder.chapterName.setText(group.title);

                // The arrow toggles expansion because groupClickListener consumes clicks on the
                // rest of the row.
                holder.arrowView.setTag(holder);
                holder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupViewHolder _holder =
                                (GroupViewHolder) v.getTag();

                        boolean isExpand = chapterListView.isGroupExpanded(groupPosition);
                        if (isExpand) {
                            chapterListView.collapseGroup(groupPosition);
                        } else {
                            chapterListView.expandGroup(groupPosition);
                        }
                    }
                });

                if (isExpanded) {
                    // The icon follows the list's expansion state on each bind.
                    holder.arrowView.setImageResource(R.mipmap.ic_expand);
                } else {
                    holder.arrowView.setImageResource(R.mipmap.ic_collapse);
                }

                if (group.getRemaining() == 0) {
                    //本组章节已全部缓存，不需要选择
                    holder.checkBox.setVisibility(View.GONE);
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.groupInfo.setVisibility(View.GONE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);

                    // Checked once the selected count reaches the uncached remainder, e.g. 48
                    // selected of 48 remaining.
                    holder.checkBox.setChecked(
                            selectedCountByGroup.containsKey(groupPosition) &&
                                    selectedCountByGroup.get(groupPosition) >= group.getRemaining());//全选状态
                    // The extra group info line is shown only for free groups.
                    if (group.groupType == ChapterGrouper.TYPE_FREE ||
                            group.groupType == ChapterGrouper.TYPE_FREE_FIRST) {
                        holder.groupInfo.setVisibility(View.VISIBLE);
                    } else {
                        holder.groupInfo.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // The ids are all 0, so the list cannot use them to keep rows apart.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must stay true so the list delivers child taps to childClickListener.
            return true;
        }

        class GroupViewHolder {
            TextView title;//免费章节标头
            TextView chapterName;//章节名称
            TextView groupInfo;//分组章节信息
            AnimationImageView arrowView;//章节分组展开
            CheckBox checkBox;//全选（用于多选）
            View tagView;//该组已缓存tab
            View divider;
        }

        class ChildViewHolder {
            View content;
            TextView nameView;//章节名
            TextView valueView;//价值n阅读币
            TextView tagView;//已购买、已缓存 tab
            CheckBox checkBox;//选中
            View divider;
        }
    }
}
