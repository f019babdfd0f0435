/*
 * Shows the user's book ticket count and expiry text above a paged list of tickets loaded through
 * WalletRecordApi, with a toolbar subtitle that opens a rules web page. initViews binds the views
 * and starts reload. Each loadData response fills the header, then passes the page's expire_coupon
 * list to onTicketsLoaded, which replaces the list on the first page and appends on later pages.
 * The firstPage flag selects between those paths and between full-screen and footer feedback, and
 * pageIndex, totalCount and loadedCount drive paging. Tapping the count opens
 * BookTicketDetailActivity.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.BookTicketAdapter;
import com.zaldeto.reader.me.api.WalletRecordApi;
import com.zaldeto.reader.me.mapping.GetBookTicketDetailParam;
import com.zaldeto.reader.me.mapping.GetBookTicketDetailResult;

import java.util.ArrayList;
import java.util.List;

public class BookTicketActivity extends BaseToolbarFragmentActivity
        implements View.OnClickListener, RefreshLayout.OnLoadMoreListener {

    private LoadingStatusView loadingStatusView;
    private RefreshLayout refreshLayout;

    private LinearLayout headerLayout;
    private TextView couponCountView;
    private TextView expireInfoView;

    private BookTicketAdapter adapter;
    /**
     * The adapter is built with this same list, and each load changes it in place before notifying
     * the adapter.
     */
    private List<GetBookTicketDetailResult.BookTicket> ticketList = new ArrayList<>();
    private boolean noMoreData = false;
    /**
     * True while a first-page load is pending; it routes the next response to the replace branch
     * and to the full-screen loading and error views, and is cleared when that response arrives.
     */
    private boolean firstPage = true;
    /**
     * 1-based page sent as currentPage; it is raised before each load-more and lowered again if
     * that request fails.
     */
    private int pageIndex = 1;
    private int pageSize = 45;
    /**
     * Paging limit taken from coupon_total in the latest successful response.
     */
    private int totalCount = 0;
    /**
     * Size of ticketList after the last page was applied, compared with totalCount to end paging.
     */
    private int loadedCount = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_ticket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.book_ticket_tool_bar_title));
    }

    @Override
    public void initViews() {
        // Turns the toolbar subtitle into the rules entry before the page views are bound.
        initRuleEntry();

        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        couponCountView = (TextView) findViewById(R.id.tv_total_coupon);
        expireInfoView = (TextView) findViewById(R.id.tv_expire_info);

        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setPullRefreshEnable(false);

        adapter = new BookTicketAdapter(this, ticketList);
        refreshLayout.setAdapter(adapter);

        reload();
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to its
     * minimum size first; without them the icon would not appear.
     */
    public void initRuleEntry() {
        Drawable drawable = getResources().getDrawable(R.mipmap.navbar_vouchers_rules);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getSubTitleView().setCompoundDrawables(null, null, drawable, null);
        // Places 4 dp of space between the subtitle text and its icon, converted to pixels for the
        // screen density.
        getSubTitleView().setCompoundDrawablePadding(DeviceUtils4.dipToPx(this, 4));
        getSubTitleView().setText(getResources().getString(R.string.book_ticket_rule_text));
    }

    public void reload() {
        firstPage = true;
        loadData();
    }

    /**
     * couponCountView must already be bound by initViews, or setOnClickListener here would throw.
     */
    @Override
    public void initData() {
        couponCountView.setOnClickListener(this);

        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open webview for rule detail
                String title = getResources().getString(R.string.book_ticket_rules_tool_bar_title);
                String url = ServerUrls.shuJuanAboutUrl;
                OpenWebViewActivity.start(BookTicketActivity.this, title, url);
            }
        });
    }

    /**
     * Requests page pageIndex of pageSize tickets with need_detail set to "Y". The full-screen
     * loading view is shown only for a first-page load.
     */
    public void loadData() {
        if (firstPage) {
            showLoading();
        }
        GetBookTicketDetailParam param = new GetBookTicketDetailParam();
        param.need_detail = "Y";
        param.currentPage = pageIndex;
        param.pageSize = pageSize;

        WalletRecordApi.getBookTicketDetail(new
                        HttpResponseListener<GetBookTicketDetailResult>(GetBookTicketDetailResult.class, new HttpResponseListener.ResponseCallback() {
                            @Override
                            public void onSuccessResponse(Object result) {
                                handleDetailResult((GetBookTicketDetailResult)result);

                            }

                            // The header text is refreshed on every successful response, including
                            // load-more pages. A null result or null dataJson is dropped without
                            // any change, and any exception while applying the page is only
                            // logged.
                            public void handleDetailResult(GetBookTicketDetailResult result) {
                                try {
                                    if(result != null && result.dataJson != null) {
                                        DebugLog.info(TAG, "result: " + result.toString());
                                        GetBookTicketDetailResult.BookTicketDetail detail = result.dataJson;
                                        // %d takes an integral value, so coupon is shown as a
                                        // plain whole number.
                                        couponCountView.setText(String.format("%d", detail.coupon));
                                        expireInfoView.setText(detail.expire_info);
                                        // Paging stops on coupon_total; coupon is only displayed.
                                        totalCount = detail.coupon_total;

                                        List<GetBookTicketDetailResult.BookTicket> ticketList = detail.expire_coupon;
                                        onTicketsLoaded(ticketList);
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

                                    // First-page failure: hide the header together with the
                                    // loading view, show the reload prompt, and clear firstPage so
                                    // the reload listener must set it again.
                                    if(firstPage) {
                                        hideLoading();
                                        headerLayout.setVisibility(View.GONE);
                                        showNetworkError();
                                        firstPage = false;
                                    }
                                    else {
                                        // Load-more failure: step pageIndex back so the same page
                                        // is requested again, and finish the footer as
                                        // unsuccessful with more data still possible.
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
     * The header is shown on the first page even when the list is empty. On a first-page load, a
     * non-empty page replaces ticketList and an empty or null one shows the empty status. On later
     * pages, the page is appended only while loadedCount is below totalCount. Example with total
     * 50 and size 45: page 1 gives 45, page 2 appends to 50, and the page 3 response ends with no
     * more data.
     */
    public void onTicketsLoaded(List<GetBookTicketDetailResult.BookTicket> ticketList) {
        hideLoading();

        if(firstPage) {
            headerLayout.setVisibility(View.VISIBLE);
            hideLoading();
            firstPage = false;
            if (ticketList != null && ticketList.size() > 0) {
                this.ticketList.clear();
                this.ticketList.addAll(ticketList);
                loadedCount = this.ticketList.size();
                adapter.setTickets(this.ticketList);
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

                    this.ticketList.addAll(ticketList);
                    loadedCount = this.ticketList.size();
                    adapter.setTickets(this.ticketList);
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

            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    // Retrying restarts from page 1 as a first-page load, so a successful answer
                    // replaces the list and shows the header again.
                    firstPage = true;
                    pageIndex = 1;
                    loadData();
                }
            });
        }
    }

    /**
     * Only couponCountView is registered with this listener, in initData; any other id passes
     * through the switch with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_total_coupon:
                // open book ticket detail
                startActivity(new Intent(this, BookTicketDetailActivity.class));
                break;
        }
    }
}
