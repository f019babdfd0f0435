/*
 * Shows the user's book-currency transaction history as a paged list that loads more rows when the
 * user reaches the end. initViews wires up the refresh layout and the adapter, then starts the
 * first request. Each request sends the current page number and the page size. The callback either
 * fills the list through onPayListLoaded or, on failure, shows an error state or rolls back the
 * page number. Together, isFirstPage, currentPage, totalCount and loadedCount decide whether a
 * response replaces the list, extends it, or marks the end.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.BookCurrencyAdapter;
import com.zaldeto.reader.me.net.api.ApiRequester;
import com.zaldeto.reader.me.mapping.GetAssetsList;
import com.zaldeto.reader.me.mapping.GetAssetsListParam;
import com.zaldeto.reader.me.mapping.GetAssetsListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 书币明细
 */

public class BookCurrencyDetailActivity extends BaseToolbarFragmentActivity implements RefreshLayout.OnLoadMoreListener {
    private RefreshLayout refreshLayout;
    private BookCurrencyAdapter adapter;
    /**
     * The same list object is given to the adapter, so clearing or appending here changes what the
     * adapter shows once it is notified.
     */
    private List<GetAssetsList.GetAssetsListData> dataList = new ArrayList<>();
    private boolean noMoreData = false;
    private LoadingStatusView loadingStatusView;
    /**
     * True while the next response belongs to an initial load. It is cleared after that response,
     * whether it succeeds or fails.
     */
    private boolean isFirstPage = true;
    private int currentPage = 1;
    /**
     * Each request asks for up to 45 records.
     */
    private int pageSize = 45;
    /**
     * The total number of records reported by the server. It is refreshed on each successful
     * response and compared with loadedCount to detect the end.
     */
    private int totalCount = 0;
    private int loadedCount = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_currency_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubTitle(getResources().getString(R.string.book_currency_detail_tool_bar_subtitle));
    }

    @Override
    public void initViews() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        TextView headView = new TextView(this);
        // An 8dp spacer added above the list rows.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils4.dipToPx(this, 8));
        headView.setLayoutParams(params);
        headView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));

        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off, so only load-more paging is active.
        refreshLayout.setPullRefreshEnable(false);
        adapter = new BookCurrencyAdapter(this, dataList);
        refreshLayout.setAdapter(adapter);
        refreshLayout.addHeaderView(headView);

        refreshData();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting. A failed load-more steps it back, so the next
        // attempt asks for the same page.
        currentPage++;
        requestData();
    }

    public void refreshData() {
        isFirstPage = true;
        requestData();
    }

    public void requestData() {
        if (isFirstPage) {
            showLoading();
        }
        GetAssetsListParam param = new GetAssetsListParam();
        param.currentPage = currentPage;
        param.pageSize = pageSize;


        HttpResponseListener<GetAssetsListResult> responseListener = new HttpResponseListener<GetAssetsListResult>(GetAssetsListResult.class, new HttpResponseListener.ResponseCallback<GetAssetsListResult>() {
            @Override
            public void onSuccessResponse(GetAssetsListResult result) {
                handleResult(result);
            }

            public void handleResult(GetAssetsListResult result) {
                try {
                    if (result != null && result.dataJson != null) {
                        DebugLog.debug(TAG, "result: " + result.toString());
                        // totalCount is set before onPayListLoaded runs, so the end check there
                        // uses this response's total.
                        totalCount = result.dataJson.pay_total;
                        // This local list shadows the activity's dataList field.
                        List<GetAssetsList.GetAssetsListData> dataList = result.dataJson.pay_list;
                        onPayListLoaded(dataList);
                    }
                } catch (Exception e) {
                    DebugLog.debug(TAG, "exception: " + e.toString());
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                try {
                    DebugLog.debug(TAG, "result: " + result.toString());
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
                    if (isFirstPage) {
                        hideLoading();
                        showNetworkError();
                        isFirstPage = false;
                    } else {
                        // Rolling currentPage back, for example from 3 to 2, means the next
                        // onLoadMore asks for page 3 again. finishLoadMore is told that the load
                        // failed and that more data may remain.
                        if (currentPage > 1) {
                            adapter.notifyDataSetChanged();
                            currentPage--;
                            noMoreData = false;
                            refreshLayout.finishLoadMore(false, noMoreData);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.debug(TAG, "exception: " + e.toString());
                }
            }
        });
        ApiRequester.send(responseListener, getApplicationContext(), param);
    }

    public void onPayListLoaded(List<GetAssetsList.GetAssetsListData> dataList) {
        hideLoading();
        if (isFirstPage) {
            hideLoading();
            isFirstPage = false;
            // A null or empty first page shows the empty state instead of a list.
            if (dataList != null && dataList.size() > 0) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
                loadedCount = this.dataList.size();
                adapter.setData(this.dataList);
                adapter.notifyDataSetChanged();
            } else {
                showEmpty();
            }
        } else {
            if (currentPage > 1) {
                // The check uses the count from before this page is appended. With totalCount 100:
                // page 1 gives 45 and page 2 brings it to 90. Page 3 is appended because 90 < 100,
                // bringing it to 100. Page 4 then finds 100 >= 100, marks no more data and
                // discards its rows.
                if (loadedCount >= totalCount) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    this.dataList.addAll(dataList);
                    loadedCount = this.dataList.size();
                    adapter.setData(this.dataList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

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
                    // A reload restarts from page 1 as an initial load, so a successful response
                    // replaces the list.
                    isFirstPage = true;
                    currentPage = 1;
                    requestData();
                }
            });
        }
    }
}
