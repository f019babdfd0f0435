/*
 * Shows the user's recharge history as a paged list. initViews requests page 1, and each load-more
 * from RefreshLayout bumps currentPage and requests the next 45 records. isFirstLoad decides
 * whether a response replaces the list and drives the full-screen LoadingStatusView, or appends a
 * page and finishes the load-more footer. A failed first load shows a reload prompt that restarts
 * from page 1, while a failed later page rolls currentPage back so it is requested again.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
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
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.RechargeRecordAdapter;
import com.zaldeto.reader.me.api.WalletRecordApi;
import com.zaldeto.reader.me.mapping.GetRechargeRecordList;
import com.zaldeto.reader.me.mapping.GetRechargeRecordParam;
import com.zaldeto.reader.me.mapping.GetRechargeRecordResult;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends BaseToolbarFragmentActivity implements RefreshLayout.OnLoadMoreListener {
    private RefreshLayout refreshLayout;
    private RechargeRecordAdapter adapter;
    private List<GetRechargeRecordList.RechargeRecord> records = new ArrayList<>();
    private LoadingStatusView loadingView;

    /**
     * Passed to finishLoadMore to tell the footer whether more pages exist.
     */
    private boolean noMoreData = false;
    private boolean isFirstLoad = true;

    private int currentPage = 1;
    private int pageSize = 45;
    /**
     * totalCount is the server's charge_total and loadedCount is the number of records held;
     * comparing them ends paging.
     */
    private int totalCount = 0;
    private int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.me_my_wallet_recharge_detail_text));
        setSubTitleIcon(R.mipmap.navbar_vouchers_rules);
        // The subtitle icon opens the recharge help page in a web view.
        setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenWebViewActivity.startBbs(RechargeRecordActivity.this, ServerUrls.rechargeHelpUrl, false);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recharge_record;
    }

    @Override
    public void initViews() {
        loadingView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        // Only load-more is used; pull-to-refresh is turned off.
        refreshLayout.setPullRefreshEnable(false);
        // Adds an 8 dp spacer in the background color above the first record.
        TextView header = new TextView(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils4.dipToPx(this, 8)));
        header.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        adapter = new RechargeRecordAdapter(this, records);
        refreshLayout.setAdapter(adapter);
        refreshLayout.addHeaderView(header);
        refreshData();
    }

    /**
     * Marks the next response as a first load; currentPage is left unchanged here, while the
     * reload listener below resets it to 1.
     */
    public void refreshData() {
        isFirstLoad = true;
        requestRecords();
    }

    @Override
    public void initData() {

    }

    public void requestRecords() {
        // Only the first load covers the screen with the loading view; later pages rely on the
        // load-more footer.
        if (isFirstLoad) {
            showLoading();
        }
        GetRechargeRecordParam param = new GetRechargeRecordParam();
        param.currentPage = currentPage;
        param.pageSize = pageSize;
        WalletRecordApi.getRechargeRecord(new HttpResponseListener<GetRechargeRecordResult>(GetRechargeRecordResult.class, new HttpResponseListener.ResponseCallback<GetRechargeRecordResult>() {
            @Override
            public void onSuccessResponse(GetRechargeRecordResult result) {
                try {
                    // A null result or dataJson leaves the screen as it is, and exceptions are
                    // only logged.
                    if (result != null && result.dataJson != null) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        totalCount = result.dataJson.charge_total;
                        List<GetRechargeRecordList.RechargeRecord> chargeList = result.dataJson.charge_list;
                        onRecordsLoaded(chargeList);
                    }
                } catch (Exception e) {
                    DebugLog.info(TAG, "exception: " + e.toString());
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                try {
                    DebugLog.info(TAG, "result: " + result.toString());
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                    if (isFirstLoad) {
                        hideLoading();
                        showNetworkError();
                        isFirstLoad = false;
                    } else {
                        // Decrementing currentPage undoes the increment from onLoadMore, so the
                        // next load-more asks for the same page again; finishLoadMore(false,
                        // false) reports the failure but keeps paging open.
                        if (currentPage > 1) {
                            adapter.notifyDataSetChanged();
                            currentPage = currentPage - 1;
                            noMoreData = false;
                            refreshLayout.finishLoadMore(false, noMoreData);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.info(TAG, "exception: " + e.toString());
                }
            }
        }), this, param);
    }

    /**
     * The check against totalCount uses loadedCount from before this page. With totalCount 100,
     * page 1 holds 45, page 2 appends to 90, and page 3 appends the last 10 to reach 100. A
     * further load-more finds 100 >= 100, sets noMoreData and adds nothing.
     */
    public void onRecordsLoaded(List<GetRechargeRecordList.RechargeRecord> records) {
        hideLoading();
        if (isFirstLoad) {
            hideLoading();
            isFirstLoad = false;
            if (records != null && records.size() > 0) {
                this.records.clear();
                this.records.addAll(records);
                loadedCount = this.records.size();
                adapter.setRecords(this.records);
                adapter.notifyDataSetChanged();
            } else {
                // An empty first page shows the no-data status instead of the list.
                showEmptyView();
            }
        } else {
            if (currentPage > 1) {
                if (loadedCount >= totalCount) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    this.records.addAll(records);
                    loadedCount = this.records.size();
                    adapter.setRecords(this.records);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the request; onFailedResponse steps it back if the request
        // fails.
        currentPage++;
        requestRecords();
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    public void showEmptyView() {
        if (loadingView != null) {
            loadingView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    public void showNetworkError() {
        if (loadingView != null) {
            loadingView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            // Reload restarts paging from page 1 as a first load, so its response replaces the
            // list.
            loadingView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    isFirstLoad = true;
                    currentPage = 1;
                    requestRecords();
                }
            });
        }
    }
}
