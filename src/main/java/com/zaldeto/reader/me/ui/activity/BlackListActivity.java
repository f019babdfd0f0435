/*
 * Shows a paged list of black list entries fetched through SocialApi, and removes an entry after
 * the user confirms in a dialog. initViews wires the RefreshLayout and adapter to the shared
 * dataList and starts reload. loadData sends one page request, and its callback passes the page to
 * onDataLoaded, which replaces the list on a first-page load or appends it on a load-more. The
 * refreshing flag chooses which of those two paths a response takes, while pageIndex, totalCount
 * and loadedCount, shared by all callbacks, drive paging. A failed load shows a reload prompt on
 * the first page, or steps pageIndex back on later pages.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.BlackListAdapter;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.social.BlackListData;
import com.zaldeto.reader.me.mapping.social.BlackListParam;
import com.zaldeto.reader.me.mapping.social.BlackListResult;
import com.zaldeto.reader.me.mapping.social.BlackListWrapper;
import com.zaldeto.reader.me.mapping.social.RemoveBlackListParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own load-more and item-click listener, so the RefreshLayout and adapter set up in
 * initViews call onLoadMore and onItemClick here.
 */
public class BlackListActivity extends BaseToolbarFragmentActivity
        implements RefreshLayout.OnLoadMoreListener,
        BlackListAdapter.OnItemClickListener {
    private LoadingStatusView loadingStatusView;
    private RefreshLayout refreshLayout;

    private BlackListAdapter adapter;
    /**
     * The adapter is built with this same list, and every load and removal changes it in place
     * before notifying the adapter.
     */
    private List<BlackListData> dataList = new ArrayList<>();
    /**
     * Last no-more-data value passed to finishLoadMore; it becomes true once loadedCount has
     * reached totalCount.
     */
    private boolean noMoreData = false;
    /**
     * True while a first-page load is pending. It routes the next response to the replace branch
     * and to the full-screen loading and error views instead of the load-more footer, and it is
     * cleared when that response arrives.
     */
    private boolean refreshing = true;
    /**
     * 1-based page number sent as currentPage; it is raised before each load-more request and
     * lowered again if that request fails.
     */
    private int pageIndex = 1;
    private int pageSize = 45;
    /**
     * Total entry count from the latest successful response, used as the paging limit.
     */
    private int totalCount = 0;
    /**
     * Size of dataList after the last page was applied, compared with totalCount to end paging.
     */
    private int loadedCount = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.black_list_tool_bar_title));
    }

    @Override
    public void initViews() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);

        refreshLayout.setOnLoadMoreListener(this);
        // Only load-more is enabled. Within this class, a fresh first-page load starts only from
        // initViews or from the network-error reload listener.
        refreshLayout.setPullRefreshEnable(false);

        adapter = new BlackListAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        refreshLayout.setAdapter(adapter);

        // Starts the first page request as soon as the views exist.
        reload();
    }

    /**
     * Marks the next response as a first-page load and requests it; pageIndex is left as it is.
     */
    public void reload() {
        refreshing = true;
        loadData();
    }

    @Override
    public void initData() {

    }

    /**
     * Requests page pageIndex of pageSize items. The full-screen loading view appears only for a
     * first-page load, and load-more relies on the RefreshLayout footer. The answer arrives
     * asynchronously in the callback below.
     */
    public void loadData() {
        if (refreshing) {
            showLoading();
        }
        BlackListParam param = new BlackListParam();
        param.currentPage = pageIndex;
        param.pageSize = pageSize;

        SocialApi.getBlackList(new
                        HttpResponseListener<BlackListResult>(BlackListResult.class, new HttpResponseListener.ResponseCallback() {
                            @Override
                            public void onSuccessResponse(Object result) {
                                handleLoadResult((BlackListResult)result);

                            }

                            // A null result or null dataJson is dropped without any change, so the
                            // loading view and the refreshing flag stay as they were. Any
                            // exception thrown while applying the page is only logged.
                            public void handleLoadResult(BlackListResult result) {
                                try {
                                    if(result != null && result.dataJson != null) {
                                        DebugLog.info(TAG, "result: " + result.toString());
                                        BlackListWrapper wrapper = result.dataJson;
                                        // totalCount is updated before onDataLoaded runs, so the
                                        // load-more branch compares against the newest server
                                        // total.
                                        totalCount = wrapper.total;
                                        List<BlackListData> dataList = wrapper.list;
                                        onDataLoaded(dataList);

                                    }
                                }
                                catch(Exception exception) {
                                    DebugLog.info(TAG, "exception: " + exception.toString());
                                }
                            }

                            @Override
                            public void onFailedResponse(HttpBaseFailedResult result) {
                                try {
                                    DebugLog.info(TAG, "result: " + result.toString());
                                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());

                                    // First-load failure: swap the loading view for a reload
                                    // prompt and clear refreshing, so the reload listener must set
                                    // it again before retrying.
                                    if(refreshing) {
                                        hideLoading();
                                        showNetworkError();
                                        refreshing = false;
                                    }
                                    else {
                                        // Load-more failure: step pageIndex back so the next
                                        // onLoadMore asks for the same page again, and finish the
                                        // footer as unsuccessful with more data still possible.
                                        // For example, if page 3 fails, pageIndex goes back to 2
                                        // and the next scroll requests page 3 again.
                                        if(pageIndex > 1) {
                                            adapter.notifyDataSetChanged();
                                            pageIndex--;
                                            noMoreData = false;
                                            refreshLayout.finishLoadMore(false, noMoreData);
                                        }
                                    }
                                }
                                catch(Exception exception) {
                                    DebugLog.info(TAG, "exception: " + exception.toString());
                                }
                            }
                        }), this, param);
    }

    /**
     * Applies one received page. On a first-page load, a non-empty page replaces dataList and an
     * empty or null page shows the empty status. On load-more (pageIndex above 1), the page is
     * appended only while loadedCount is below totalCount. Example with total 100 and page size
     * 45: page 1 gives 45, page 2 appends to 90, page 3 appends to 100, and the page 4 response
     * finishes with no more data and is not appended.
     */
    public void onDataLoaded(List<BlackListData> dataList) {
        hideLoading();

        if(refreshing) {
            hideLoading();
            refreshing = false;
            if (dataList != null && dataList.size() > 0) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
                loadedCount = this.dataList.size();
                // The adapter gets back the same list it already holds, then redraws.
                adapter.setBlacklist(this.dataList);
                adapter.notifyDataSetChanged();
            }
            else {
                showEmpty();
            }
        }
        else {
            if(pageIndex > 1) {
                if(loadedCount >= totalCount) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                }
                else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);

                    this.dataList.addAll(dataList);
                    loadedCount = this.dataList.size();
                    adapter.setBlacklist(this.dataList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting; the failure callback undoes this step.
        pageIndex++;
        loadData();
    }

    public void showLoading() {
        if(loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    public void hideLoading() {
        if(loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    public void showEmpty() {
        if(loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    public void showNetworkError() {
        if(loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));

            // Retrying after a first-load failure restarts from page 1 as a first-page load, so a
            // successful answer replaces dataList.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    refreshing = true;
                    pageIndex = 1;
                    loadData();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos is checked against the list size, so a click position past the end opens no dialog.
        if(dataList != null && dataList.size() > pos) {
            // Final so that the confirm listener below can capture the clicked entry.
            final BlackListData data = dataList.get(pos);

            CenterMessageDialog dialog = new CenterMessageDialog(this);
            dialog.setTitleText(getString(R.string.black_list_cancel_black_hint_title));
            dialog.setMessage(getString(R.string.black_list_cancel_black_hint_message));
            dialog.setConfirmButton(getString(R.string.black_list_cancel_black_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is requested only when the user confirms; dismissing the dialog
                    // sends nothing.
                    removeFromBlackList(data);
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the entry's qid to the server. Only a success result with non-null dataJson removes
     * the entry from dataList (List.remove matches by equals) and redraws the list. A failure
     * keeps the list and toasts the server's reason.
     */
    public void removeFromBlackList(final BlackListData data) {
        if(data != null) {
            String qid = data.qid;
            RemoveBlackListParam param = new RemoveBlackListParam();
            param.qid = qid;

            SocialApi.removeBlackList(new
                            HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
                                @Override
                                public void onSuccessResponse(Object result) {
                                    handleRemoveResult((CommonNoDataResult)result);

                                }

                                public void handleRemoveResult(CommonNoDataResult result) {
                                    if(result != null && result.dataJson != null) {
                                        DebugLog.info(TAG, "result: " + result.toString());
                                        dataList.remove(data);
                                        adapter.notifyDataSetChanged();
                                        ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.black_list_cancel_black_success_hint));
                                    }
                                }

                                @Override
                                public void onFailedResponse(HttpBaseFailedResult result) {
                                    DebugLog.info(TAG, "result: " + result.toString());
                                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                                }
                            }), this, param);
        }
    }
}
