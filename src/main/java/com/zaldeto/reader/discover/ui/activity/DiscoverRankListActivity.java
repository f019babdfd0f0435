/*
 * Shows the list of rankings fetched in one request and opens a ranking's book list when a row is
 * tapped. initViews sets up the refresh layout with paging and pull-to-refresh turned off, binds
 * the adapter to the shared rankList, and calls reload. reload sets firstLoad and runs
 * loadRankList, whose callback passes the result to showRankList or, on failure, to
 * showNetworkError. The firstLoad flag ties these together: it decides whether the loading view is
 * shown and whether a successful result is applied at all, and it is cleared once a response has
 * been handled.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.discover.adapter.RankListAdapter;
import com.zaldeto.reader.discover.mapping.discover.RankListData;
import com.zaldeto.reader.discover.mapping.discover.RankListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜界面Activity
 *
 */
public class DiscoverRankListActivity extends BaseToolbarFragmentActivity implements
        VerticalRecyclerView.OnItemClickListener{
    private RankListAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * The activity owns this list and the adapter is built over it; onItemClick reads rows from it
     * by position, so it must match what the adapter shows.
     */
    private List<RankListData> rankList = new ArrayList<>();
    /**
     * True until the first response is handled; showRankList applies data only while it is true,
     * and both reload paths set it back.
     */
    private boolean firstLoad = true;
    private LoadingStatusView loadingStatusView;
    /**
     * Reset to 1 by the error view's reload, but never sent in the request, which carries only the
     * base parameters.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.discover_rank_list_tool_bar_title));
    }


    @Override
    public void initViews() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setProgressColor(ContextCompat.getColor(this,R.color.swiperefreshlayout_progress_color));
        refreshLayout.setOnItemClickListener(this);
        // With paging and pull-to-refresh both off, the list is filled by the single request below
        // and refreshed only through the error view's reload action.
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setPullRefreshEnable(false);
        adapter = new RankListAdapter(this,rankList);
        refreshLayout.setAdapter(adapter);
        // Requests the data only after the views and adapter are in place, so the callbacks can
        // use them.
        reload();
    }

    public void reload() {
        firstLoad = true;
        loadRankList();
    }

    @Override
    public void initData() {
    }

    public void loadRankList() {
        // The loading indicator is shown only for a first load, never for a repeat request.
        if (firstLoad == true) {
            showLoading();
        }

        // The request body is the JSON of a plain base parameter object; no page or filter is
        // added.
        HttpBaseParam param = new HttpBaseParam();
        String jsonString = JsonUtils.toJsonString(param);
        HttpRequest httpRequest = new HttpRequest(ServerUrls.rankListUrl);
        httpRequest.setListener(new HttpResponseListener(RankListResult.class,new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                handleResult((RankListResult) response);
            }

            private void handleResult(RankListResult rankListResult) {
                // A null result or null data list never reaches showRankList, so the loading view
                // is left as it is.
                if (rankListResult != null && rankListResult.dataJson != null) {
                    DebugLog.info(TAG, "result: " + rankListResult.toString());
                    List<RankListData> rankListDatas = rankListResult.dataJson;
                    showRankList(rankListDatas);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult httpBaseFailedResult) {
                DebugLog.info(TAG, "result: " + httpBaseFailedResult.toString());

                // The loading view is hidden only on a first load, but the error view with its
                // reload action and the failure reason toast appear on every failure.
                if (firstLoad == true) {
                    hideLoading();
                    firstLoad = false;
                }

                showNetworkError();
                ToastUtils.showToast(ZaldeToApplication.getInstance(), httpBaseFailedResult.getReason());
            }
        }));
        httpRequest.setPolicy(new JsonResultParser(RankListResult.class));
        HttpExecutor.getInstance(ZaldeToApplication.getInstance()).execute(httpRequest, jsonString);
    }

    public void showRankList(List<RankListData> rankLists) {
        // A result that arrives while firstLoad is false changes nothing; on a first load, a null
        // or empty list shows the no-data state instead of the list.
        if (firstLoad == true) {
            hideLoading();
            firstLoad = false;
            if (rankLists != null && rankLists.size() > 0) {
                // The contents are copied into rankList rather than replacing the reference, so
                // the adapter and onItemClick keep reading the same list object.
                rankList.clear();
                rankList.addAll(rankLists);
                adapter.setRankLists(rankList);
                adapter.notifyDataSetChanged();
            } else {
                showEmpty();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank_list;
    }


    @Override
    public void onItemClick(View view, int position) {
        // position indexes rankList directly; the ranking's id and title go to the book list
        // screen, and the id is also reported as a stat event.
        RankListData rankListData = rankList.get(position);
        if (rankListData != null) {
            DiscoverTopRankListActivity.start(this, rankListData.id, rankListData.title);
            StatReporter.reportEventPair(this, "Rank", "rankid", String.valueOf(rankListData.id));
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
            // Each error display registers a fresh reload listener, which resets firstLoad and
            // page and then repeats the request.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    firstLoad = true;
                    page = 1;
                    loadRankList();
                }
            });
        }
    }
}
