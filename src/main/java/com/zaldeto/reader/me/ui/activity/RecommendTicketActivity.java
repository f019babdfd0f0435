/*
 * Shows a paged list of recommendation-ticket records with pull-to-refresh, load-more and
 * full-screen loading, empty and error states. requestTicketList sends the request, and its
 * callback passes results to showTickets or handles failures itself. Both paths use the
 * isFirstLoad flag to tell the first load from later ones, and pageIndex to tell a refresh (1)
 * from a load-more (above 1). onRefresh and the error retry button reset pageIndex to 1;
 * onLoadMore increments it, and a failed load-more rolls it back.
 */
package com.zaldeto.reader.me.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.RecommendTicketAdapter;
import com.zaldeto.reader.me.api.WalletRecordApi;
import com.zaldeto.reader.me.mapping.GetRecommendTicketDetailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐票明细
 */
public class RecommendTicketActivity extends BaseToolbarFragmentActivity implements SwipeRefreshLayout
        .OnRefreshListener, RefreshLayout.OnLoadMoreListener {

    /**
     * Pull-to-refresh list that also raises load-more events and hosts the adapter.
     */
    private RefreshLayout refreshLayout;
    private RecommendTicketAdapter ticketAdapter;
    private LoadingStatusView loadingStatusView;
    /**
     * Backing list shared with the adapter; it is replaced on a first load or refresh and appended
     * on load-more.
     */
    private List<GetRecommendTicketDetailResult.RecommendTicketDetail> tickets = new ArrayList<>();
    /**
     * Passed to finishLoadMore to tell the list whether more pages remain.
     */
    private boolean hasReachedEnd = false;
    /**
     * True only until the first response or failure; while true, progress shows as the full-screen
     * loading view, not the refresh spinner.
     */
    private boolean isFirstLoad = true;
    /**
     * 1 means a first load or refresh; above 1 means a load-more page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Compared with loadedCount to decide when load-more has reached the end.
     */
    private int totalCount = 0;
    private int loadedCount = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recommend_ticket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.recommend_ticket_tool_bar_title));
    }

    @Override
    public void initViews() {
        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the subtitle opens the rules screen.
                ActivityUtils.startActivity(RecommendTicketActivity.this, RecommendTicketRulesActivity.class);
            }
        });
        showRulesButton();
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        ticketAdapter = new RecommendTicketAdapter(this, tickets);
        refreshLayout.setAdapter(ticketAdapter);
        // Starts the first request after the adapter is attached, so results have a list to go
        // into.
        loadFirstPage();
    }

    public void loadFirstPage() {
        // Resets the flag so the next response is handled as a first load and fills the whole
        // list.
        isFirstLoad = true;
        requestTicketList();
    }

    public void showRulesButton() {
        // Bounds are set to the drawable's minimum size because setCompoundDrawables draws only
        // within the drawable's bounds.
        Drawable drawable = getResources().getDrawable(R.mipmap.global_doubt_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getSubTitleView().setCompoundDrawables(null, null, drawable, null);
        getSubTitleView().setCompoundDrawablePadding(DeviceUtils4.dipToPx(this, 3));
        // The subtitle reads "规则" with a question icon to its right.
        getSubTitleView().setText("规则");
    }

    @Override
    public void initData() {

    }

    public void requestTicketList() {
        // Only the first load uses the full-screen loading view; refresh and load-more show their
        // own spinners.
        if (isFirstLoad) {
            showLoading();
        }

        // The request is built from an empty base parameter object.
        HttpBaseParam param = new HttpBaseParam();
        WalletRecordApi.getRecommendTicketDetail(new HttpResponseListener<>(
                GetRecommendTicketDetailResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                handleResult((GetRecommendTicketDetailResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                try {
                    // Logs the failure and shows its reason as a toast before updating the view
                    // state.
                    DebugLog.info(TAG, "result: " + failedResult.toString());
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), failedResult.getReason());
                    if (isFirstLoad) {
                        hideLoading();
                        showErrorState();
                        // Clears the flag, so a retry goes through the refresh branch that stops
                        // the refresh spinner.
                        isFirstLoad = false;
                    } else {
                        // A failed refresh stops the spinner and covers the list with the error
                        // state.
                        if (pageIndex == 1) {
                            refreshLayout.finishRefresh();
                            showErrorState();
                        } else if (pageIndex > 1) {
                            ticketAdapter.notifyDataSetChanged();
                            // Undoes onLoadMore's increment so the next load-more asks for the
                            // same page again; for example, page 3 fails, pageIndex returns to 2,
                            // and the next load-more requests 3.
                            pageIndex--;
                            hasReachedEnd = false;
                            // Reports a failed load-more without marking the end, so the user can
                            // try again.
                            refreshLayout.finishLoadMore(false, hasReachedEnd);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.info(TAG, "exception: " + e.toString());
                }
            }

            public void handleResult(GetRecommendTicketDetailResult result) {
                try {
                    // A null result or null data list is ignored, so showTickets is not called.
                    if (result != null && result.dataJson != null) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        List<GetRecommendTicketDetailResult.RecommendTicketDetail> tickets = result.dataJson;
                        showTickets(tickets);
                    }
                } catch (Exception e) {
                    DebugLog.info(TAG, "exception: " + e.toString());
                }
            }

        }), this, param);
    }

    public void showTickets(List<GetRecommendTicketDetailResult.RecommendTicketDetail> tickets) {
        hideLoading();
        // First load: a non-empty page replaces the list, and an empty page shows the empty state.
        if (isFirstLoad) {
            hideLoading();
            isFirstLoad = false;
            if (tickets != null && tickets.size() > 0) {
                this.tickets.clear();
                this.tickets.addAll(tickets);
                this.loadedCount = this.tickets.size();
                ticketAdapter.setTickets(this.tickets);
                ticketAdapter.notifyDataSetChanged();
            } else {
                showEmptyState();
            }
        } else {
            // Refresh: stops the spinner, clears the end flag, then replaces the list or shows the
            // empty state.
            if (pageIndex == 1) {
                refreshLayout.finishRefresh();
                hasReachedEnd = false;
                refreshLayout.finishLoadMore(true, hasReachedEnd);
                if (tickets != null && tickets.size() > 0) {
                    this.tickets.clear();
                    this.tickets.addAll(tickets);
                    this.loadedCount = this.tickets.size();
                    ticketAdapter.setTickets(this.tickets);
                    ticketAdapter.notifyDataSetChanged();
                } else {
                    showEmptyState();
                }
            } else {
                // Load-more: once loadedCount has reached totalCount, the end is marked and the
                // page is not appended.
                if (loadedCount >= totalCount) {
                    hasReachedEnd = true;
                    refreshLayout.finishLoadMore(true, hasReachedEnd);
                } else {
                    hasReachedEnd = false;
                    refreshLayout.finishLoadMore(true, hasReachedEnd);
                    // Appends the page and recounts, so loadedCount equals the list size.
                    this.tickets.addAll(tickets);
                    this.loadedCount = this.tickets.size();
                    ticketAdapter.setTickets(this.tickets);
                    ticketAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always goes back to page 1 and keeps isFirstLoad unchanged.
        pageIndex = 1;
        requestTicketList();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onFailedResponse decrements it again if this page fails.
        pageIndex++;
        requestTicketList();
    }

    public void showLoading() {
        // Each state helper does nothing if the status view has not been bound yet.
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    public void showEmptyState() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    public void showErrorState() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_button_for_reload));
            // Adds a retry button under the network error image.
            loadingStatusView.showActionButton("点击重试");
            loadingStatusView.setButtonClickListener(new LoadingStatusView.OnButtonClickListener() {
                @Override
                public void onButtonClick() {
                    // Retry starts again from page 1; because isFirstLoad is already false by
                    // then, the response is handled as a refresh.
                    pageIndex = 1;
                    requestTicketList();
                }
            });
        }
    }
}
