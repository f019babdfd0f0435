/*
 * Shows the books of one rank list chosen by an id and title passed in the launching intent,
 * loading them page by page with pull-up load-more and optional filters. `start` packs the id and
 * title, `initViews` wires the refresh layout and adapter, and `readIntent` parses the id and
 * sends the first request. `requestBooks` builds the request from the paging state and filter
 * fields, and its callbacks hand pages to `showBooks` or the failure branch. Both use
 * `isFirstLoad` to choose between the full-screen status view and the load-more footer. The
 * `books` list is shared with the adapter and grows as later pages are appended.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.discover.adapter.RankBookAdapter;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.GetRankListBookListParam;
import com.zaldeto.reader.discover.mapping.discover.RankListBookListData;
import com.zaldeto.reader.discover.mapping.discover.RankListBookListResult;

import java.util.ArrayList;
import java.util.List;

public class DiscoverNewBookActivity extends BaseToolbarFragmentActivity implements RefreshLayout.OnLoadMoreListener {
    public final static String TITLE_EXTRA = "TITLE";
    public final static String ID_EXTRA = "id";
    public final static String EVENT_ADDRESS = "eventAddress";
    /**
     * `onActivityResult` only reads filter extras when a result comes back with this request code
     * and `RESULT_OK`.
     */
    public final static int REQUEST_FILTER = 0x01;
    private LoadingStatusView loadingStatusView;
    private TextView subTitleView ;
    private RefreshLayout refreshLayout;
    private RankBookAdapter adapter;
    /**
     * These filter values stay null until a filter result sets them, and every request copies them
     * as they are, null included.
     */
    private Integer catId;
    private Integer bookStatus;
    private Integer days;
    private Integer isFree;
    private Integer minWordCount;
    private Integer maxWordCount;
    private List<RankListBookListData.RankBookData> books = new ArrayList<>();
    /**
     * Set once a load-more finds every book already loaded; it is passed to `finishLoadMore` so
     * the footer can show that nothing is left.
     */
    private boolean noMoreData = false;
    /**
     * True for a fresh list (first open, retry or new filters); it sends results to the
     * full-screen loading, empty or retry views instead of the load-more footer.
     */
    private boolean isFirstLoad = true;
    private int currentPage = 1;
    private int pageSize = 15;
    private int totalCount = 0;
    private int loadedCount = 0;
    private int rankId = 1;
    private String titleText = "";
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Guards against positions outside the current list, so a stale click does nothing
            // instead of throwing.
            if (null == books || books.size() <= position || position < 0) {
                return;
            }
            String id = books.get(position).id;
            BookDetailSource bookDetailSource = new BookDetailSource();
            // The source code depends on which rank list is shown
            if ("2".equals(String.valueOf(rankId))) {
                // Rank id 2 maps to source type 6 and rank id 1 to 7; any other id leaves
                // `sourceType` as `BookDetailSource` sets it.
                bookDetailSource.sourceType = 6;
            } else if ("1".equals(String.valueOf(rankId))) {
                bookDetailSource.sourceType = 7;
            }
            BookDetailActivity.start(DiscoverNewBookActivity.this, id, bookDetailSource);
        }
    };

    /**
     * A null context returns without starting anything; the id travels as a string and
     * `readIntent` later parses it as an integer.
     */
    public static void start(Context context, String id, String title) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, DiscoverNewBookActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ID_EXTRA, id);
        bundle.putString(TITLE_EXTRA, title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover_new_book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off, so paging only moves forward through `onLoadMore`; a full
        // reload comes from retry or a new filter.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setPullRefreshEnable(false);
        adapter = new RankBookAdapter(this, books, RankBookAdapter.MODE_NAME);

        adapter.setOnItemClickListener(itemClickListener);
        refreshLayout.setAdapter(adapter);
        // Must run after the views above are found, because it starts the first request and
        // `showLoading` needs `loadingStatusView`.
        readIntent();
    }

    public void readIntent() {
        isFirstLoad = true;
        Intent intent = getIntent();
        if (null != intent) {
            // The id extra must be a numeric string or parsing throws here; with no intent,
            // `rankId` keeps its default of 1.
            rankId = Integer.valueOf(intent.getStringExtra(ID_EXTRA));
            titleText = intent.getStringExtra(TITLE_EXTRA);
        }
        setTitleText(titleText);
        requestBooks();
    }

    public void setupSubtitle(){
        Drawable filterDrawable = getResources().getDrawable(R.mipmap.global_screening);
        // `setCompoundDrawables` draws using the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not appear.
        filterDrawable.setBounds(0, 0, filterDrawable.getMinimumWidth(), filterDrawable.getMinimumHeight());
        subTitleView = getSubTitleView();
        subTitleView.setCompoundDrawables(null, null, filterDrawable, null);
        // The 3dp gap between text and icon is converted to pixels for this device.
        subTitleView.setCompoundDrawablePadding(DeviceUtils4.dipToPx(this, 3));
        subTitleView.setText(getResources().getString(R.string.discover_new_book_tool_bar_subtitle));

    }

    @Override
    public void initData() {

    }

    public void requestBooks() {
        // Only a fresh list shows the full-screen loading view; later pages rely on the refresh
        // layout's own footer.
        if (isFirstLoad) {
            showLoading();
        }
        GetRankListBookListParam param = new GetRankListBookListParam();
        param.currentPage = currentPage;
        param.pageSize = pageSize;
        param.type = GetRankListBookListParam.TYPE_TOPIC_LIST;
        param.id = rankId;
        param.catId = catId;
        param.bookStatus = bookStatus;
        param.days = days;
        param.isFree = isFree;
        param.minWordCount = minWordCount;
        param.maxWordCount = maxWordCount;

        DiscoverApi.requestRankBookList(
                new HttpResponseListener<RankListBookListResult>(
                        RankListBookListResult.class,
                        new HttpResponseListener.ResponseCallback() {
                            @Override
                            public void onSuccessResponse(Object response) {
                                handleResult((RankListBookListResult) response);
                            }

                            public void handleResult(RankListBookListResult result) {
                                try {
                                    // A null result or missing `dataJson` leaves the screen
                                    // unchanged, and any exception in handling is logged and
                                    // dropped.
                                    if (null != result && null != result.dataJson) {
                                        DebugLog.info(TAG, "result: " + result.toString());
                                        RankListBookListData data = result.dataJson;
                                        // `totalCount` is refreshed from every page and later
                                        // compared with `loadedCount` to decide when paging ends.
                                        totalCount = data.totalCount;
                                        List<RankListBookListData.RankBookData> list;
                                        list = data.list;
                                        showBooks(list);
                                    }
                                } catch (Exception e) {
                                    DebugLog.info(TAG, "exception: " + e.toString());
                                }
                            }

                            @Override
                            public void onFailedResponse(HttpBaseFailedResult result) {
                                try {
                                    DebugLog.info(TAG, "result: " + result.toString());
                                    ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
                                    // On a fresh list a failure swaps the loading view for the
                                    // retry view; clearing `isFirstLoad` means later failures take
                                    // the load-more branch.
                                    if (isFirstLoad) {
                                        hideLoading();
                                        showRetry();
                                        isFirstLoad = false;
                                    } else {
                                        // A failed later page rolls `currentPage` back, so the
                                        // next load-more asks for the same page again. For
                                        // example, page 3 fails, the counter returns to 2, and the
                                        // next `onLoadMore` requests page 3 once more.
                                        if (currentPage > 1) {
                                            adapter.notifyDataSetChanged();
                                            currentPage--;
                                            noMoreData = false;
                                            refreshLayout.finishLoadMore(false, noMoreData);
                                        }
                                    }
                                } catch (Exception e) {
                                    DebugLog.info(TAG, "exception: " + e.toString());
                                }
                            }
                        }),
                ZaldeToApplication.getInstance(),
                param);
    }

    public void showBooks(List<RankListBookListData.RankBookData> books) {
        hideLoading();
        // A fresh list replaces whatever the shared list held; if it is empty or null, the empty
        // status is shown and the list is not touched.
        if (isFirstLoad) {
            hideLoading();
            isFirstLoad = false;
            if (null != books && books.size() > 0) {
                this.books.clear();
                this.books.addAll(books);
                loadedCount = this.books.size();
                adapter.setBooks(this.books);
                adapter.notifyDataSetChanged();
            } else {
                showEmpty();
            }
        } else {
            if (currentPage > 1) {
                // The check uses the count from before this page is added. With `totalCount` 30
                // and 15 per page, page 2 finds 15 < 30 and appends, making 30. Page 3 then finds
                // 30 >= 30, so it sets `noMoreData` and appends nothing.
                if (loadedCount >= totalCount) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    this.books.addAll(books);
                    loadedCount = this.books.size();
                    adapter.setBooks(this.books);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The page number moves forward before the request; the failure branch moves it back if
        // that page does not arrive.
        currentPage++;
        requestBooks();
    }

    public void showLoading() {
        if (null != loadingStatusView) {
            loadingStatusView.showLoading();
        }
    }

    public void hideLoading() {
        if (null != loadingStatusView) {
            loadingStatusView.hide();
        }
    }

    public void showEmpty() {
        if (null != loadingStatusView) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, this.getString(R.string.no_data));
        }
    }

    public void showRetry() {
        if (null != loadingStatusView) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, this.getString(R.string.network_unavailable_click_page_for_reload));
            // Retrying restarts from page 1 as a fresh list, so `showBooks` replaces the list
            // instead of appending to it.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    isFirstLoad = true;
                    currentPage = 1;
                    requestBooks();
                }
            });
        }
    }

    private void resetFilters() {
        // Clears the page and every filter so the next request asks for the unfiltered rank list
        // from its first page.
        currentPage = 1;
        catId = null;
        bookStatus = null;
        days = null;
        isFree = null;
        minWordCount = null;
        maxWordCount = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_FILTER) {
            String catId = data.getStringExtra(CategoryFilterActivity.TAG_CATEGORY);
            String tagStatus = data.getStringExtra(CategoryFilterActivity.TAG_STATUS);
            String tagDays = data.getStringExtra(CategoryFilterActivity.TAG_UPDATE_TIME);
            String tagFree = data.getStringExtra(CategoryFilterActivity.TAG_PRICE);
            String tagLength = data.getStringExtra(CategoryFilterActivity.TAG_WORDS);
            // TAG_NULL means the filter was not chosen, so the field keeps its previous value
            // rather than being cleared. Any other value must parse as an int or parseInt throws.
            if (!CategoryFilterActivity.TAG_NULL.equals(catId)) {
                this.catId = Integer.parseInt(catId);
            }

            if (!CategoryFilterActivity.TAG_NULL.equals(tagStatus)) {
                this.bookStatus = Integer.parseInt(tagStatus);
            }

            if (!CategoryFilterActivity.TAG_NULL.equals(tagDays)) {
                this.days = Integer.parseInt(tagDays);
            }
            if (!CategoryFilterActivity.TAG_NULL.equals(tagFree)) {
                this.isFree = Integer.parseInt(tagFree);
            }
            if (!CategoryFilterActivity.TAG_NULL.equals(tagLength)) {
                // Word range comes as "min-max"; a max of 1 means no upper bound
                String[] temp = tagLength.split("-");
                if (null != temp && temp.length >= 2) {
                    // For example, "10000-1" gives a minimum of 10000 and no maximum, while
                    // "0-30000" gives 0 and 30000. A value without a dash leaves both bounds as
                    // they were.
                    this.minWordCount = Integer.parseInt(temp[0]);
                    if (Integer.parseInt(temp[1]) != 1) {
                        this.maxWordCount = Integer.parseInt(temp[1]);
                    } else {
                        this.maxWordCount = null;
                    }
                }
            }
            // Restarting at page 1 as a fresh list makes the filtered result replace the shown
            // books instead of being appended after them.
            currentPage = 1;
            isFirstLoad = true;
            requestBooks();
        }
    }
}
