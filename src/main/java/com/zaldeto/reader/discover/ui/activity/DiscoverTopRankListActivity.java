/*
 * Shows the books of one ranking page by page and opens a book's detail screen when a row is
 * tapped. start puts the ranking id and title into the intent; initViews sets up the refresh
 * layout for load-more only, and reload reads those extras, sets the title and sends the first
 * request. Each request sends the current page, the inherited defaultPageSize, the list type and
 * rankId; its callback records totalCount and hands the list to showBookList, or on failure rolls
 * paging back. The callbacks share firstLoad, page, loadedCount and totalCount, which decide
 * whether a response replaces the list, is appended, or ends paging.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.discover.adapter.RankBookAdapter;
import com.zaldeto.reader.discover.mapping.discover.GetRankListBookListParam;
import com.zaldeto.reader.discover.mapping.discover.RankListBookListData;
import com.zaldeto.reader.discover.mapping.discover.RankListBookListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜Activity
 */

public class DiscoverTopRankListActivity extends BaseToolbarFragmentActivity implements RefreshLayout.OnLoadMoreListener {
    private RankBookAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * The activity owns this list and shares it with the adapter and the click listener; a first
     * load replaces its contents and later pages append to it.
     */
    private List<RankListBookListData.RankBookData> bookList = new ArrayList<>();
    /**
     * Set when a later page finds loadedCount already at totalCount, then passed to finishLoadMore
     * so the layout knows whether more pages remain.
     */
    private boolean noMoreData = false;
    private boolean firstLoad = true;
    private LoadingStatusView loadingStatusView;
    /**
     * One-based page number sent as currentPage; onLoadMore advances it before each request and a
     * failed later page steps it back.
     */
    private int page = 1;
    private int totalCount = 0; // 列表总数
    private int loadedCount = 0; // 已加载的书籍数

    /**
     * Falls back to 1 when the intent has no id extra; it is also the source id passed on when a
     * book is opened.
     */
    private int rankId = 1;
    private String title = "";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "TITLE";

    /**
     * A null context does nothing; otherwise the id and title travel as the two extras that reload
     * reads back.
     */
    public static void start(Context context, int id, String title) {
        if (context == null) return;

        Intent toDetail = new Intent(context, DiscoverTopRankListActivity.class);
        toDetail.putExtra(EXTRA_ID, id);
        toDetail.putExtra(EXTRA_TITLE, title);
        context.startActivity(toDetail);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initViews() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        // Only load-more is wired; with pull-to-refresh off, starting over from page 1 happens
        // only through the error view's reload.
        refreshLayout.setPullRefreshEnable(false);
        adapter = new RankBookAdapter(this,bookList, RankBookAdapter.MODE_RANKED);
        adapter.setOnItemClickListener(itemClickListener);
        refreshLayout.setAdapter(adapter);
        reload();



    }

    /**
     * Reads id and title from the intent on every call, so a missing title extra reaches setTitleText
     * as null.
     */
    public void reload() {
        firstLoad = true;

        Intent intent = getIntent();
        if (intent != null) {
            rankId = intent.getIntExtra(EXTRA_ID, 1);
            title = intent.getStringExtra(EXTRA_TITLE);
        }

        setTitleText(title);

        loadBookList();
    }

    @Override
    public void initData() {

    }

    public void loadBookList() {
        // The loading indicator is shown only for a first load; load-more requests rely on the
        // layout's own footer state.
        if (firstLoad == true) {
            showLoading();
        }

        GetRankListBookListParam param = new GetRankListBookListParam();
        // The page is read when the request is built, so onLoadMore must bump it before calling
        // here; after one load-more, for example, the request asks for page 2.
        param.currentPage = page;
        param.pageSize = defaultPageSize;
        param.type = GetRankListBookListParam.TYPE_RANK_LIST;
        param.id = rankId;

        String jsonString = JsonUtils.toJsonString(param);
        HttpRequest httpRequest = new HttpRequest(ServerUrls.rankBookListByIdUrl);
        httpRequest.setListener(new HttpResponseListener(RankListBookListResult.class,new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                handleResult((RankListBookListResult) response);
            }

            private void handleResult(RankListBookListResult rankListBookListResult) {
                try {
                    // Any exception while handling the result is caught and logged, so a malformed
                    // response leaves the screen unchanged instead of crashing; a null result or
                    // null data does nothing at all.
                    if (rankListBookListResult != null && rankListBookListResult.dataJson != null) {
                        DebugLog.info(TAG, "result: " + rankListBookListResult.toString());
                        RankListBookListData rankBookListData =
                                rankListBookListResult.dataJson;
                        totalCount = rankBookListData.totalCount;
                        List<RankListBookListData.RankBookData> rankBookDatas = rankBookListData.list;
                        showBookList(rankBookDatas);
                    }
                } catch (Exception ex) {
                    DebugLog.info(TAG, "exception: " + ex.toString());
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult httpBaseFailedResult) {
                try {
                    DebugLog.info(TAG, "result: " + httpBaseFailedResult.toString());
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), httpBaseFailedResult.getReason());
                    // A failed first load replaces the loading view with the error view; later
                    // failures only adjust the refresh and paging state.
                    if (firstLoad == true) {
                        hideLoading();
                        showNetworkError();
                        firstLoad = false;
                    } else {
                        if (page == 1) {  // 获取第一页数据失败
                            // With firstLoad already cleared and page still 1, the refresh
                            // indicator is stopped and the error view shown.
                            refreshLayout.finishRefresh();
                            showNetworkError();
                        } else if (page > 1) { // 获取分页数据失败
                            adapter.notifyDataSetChanged();
                            // Stepping page back makes the next onLoadMore ask for the same page
                            // again: a failed page 3 leaves page at 2, and the next load-more
                            // requests 3 once more.
                            page -= 1;
                            noMoreData = false;
                            refreshLayout.finishLoadMore(false, noMoreData);
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.info(TAG, "exception: " + ex.toString());
                }
            }
        }));
        httpRequest.setPolicy(new JsonResultParser(RankListBookListResult.class));
        HttpExecutor.getInstance(ZaldeToApplication.getInstance()).execute(httpRequest, jsonString);
    }

    public void showBookList(List<RankListBookListData.RankBookData> rankBookList) {
        // The loading view is hidden for every successful response, whether or not it is a first
        // load.
        hideLoading();

        // On a first load, a null or empty list shows the no-data state; a later response on page
        // 1 matches neither branch and is dropped.
        if (firstLoad == true) {
            hideLoading();
            firstLoad = false;
            if (rankBookList != null && rankBookList.size() > 0) {
                bookList.clear();
                bookList.addAll(rankBookList);
                loadedCount = bookList.size();
                adapter.setBooks(bookList);
                adapter.notifyDataSetChanged();
            } else {
                showEmpty();
            }
        } else {
            if (page > 1) {
                // The check uses loadedCount from before this page is added. With totalCount 25
                // and 20 books loaded, a third page is appended and loadedCount becomes 25; the
                // next page then meets 25 >= 25, is not appended, and paging is marked finished.
                if (loadedCount >= totalCount) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    bookList.addAll(rankBookList);
                    loadedCount = bookList.size();
                    adapter.setBooks(bookList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request so both callbacks see the number of the page being
        // fetched.
        page += 1;
        loadBookList();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover_top_rank_list;
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A position outside bookList is ignored, so a click that no longer matches the list
            // does nothing.
            if (bookList == null || bookList.size() <= position || position < 0) {
                return;
            }

            String bookId = bookList.get(position).id;
            // The ranking id goes along as a string inside the detail source together with the
            // book id.
            BookDetailSource bookDetailSource = new BookDetailSource(5, String.valueOf(rankId));
            BookDetailActivity.start(DiscoverTopRankListActivity.this, bookId, bookDetailSource);
        }
    };

    public void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    public void showEmpty() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    // Reloading from the error view resets paging to page 1 and treats the next
                    // response as a first load, which replaces the list and recounts loadedCount.
                    firstLoad = true;
                    page = 1;
                    loadBookList();
                }
            });
        }
    }
}
