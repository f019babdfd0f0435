/*
 * Shows the user's rose records as a list that loads page by page, with a header giving the total
 * roses received and how many have been spent. loadData runs once from initViews: it shows cached
 * AssetsInfo, then sends requests for the received total, fresh assets and the first page.
 * updateRoseText fills the header only once both roseTotal and assetsInfo are present, so
 * whichever response comes last draws it. Pages are chained by lastTime, the send_time of the
 * previous page's last record, and firstPage switches between first-load handling (status view,
 * header) and load-more handling (finishLoadMore). Each network callback returns early once the
 * activity is destroyed.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.RoseListAdapter;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.social.GetMyRoseListParam;
import com.zaldeto.reader.me.mapping.social.GetMyRoseListResult;
import com.zaldeto.reader.me.mapping.social.GetRecRoseTotalResult;
import com.zaldeto.reader.me.mapping.social.RoseListData;

import java.util.ArrayList;
import java.util.List;

public class MyRoseListActivity extends BaseToolbarFragmentActivity implements RefreshLayout.OnLoadMoreListener {

    private static final String TAG = "MyRoseListActivity";

    private LinearLayout headerLayout;
    private TextView roseTotalText;
    private TextView roseRemainText;
    private RefreshLayout refreshLayout;
    private LoadingStatusView loadingStatusView;
    private RoseListAdapter roseAdapter;
    /**
     * Paging cursor: null asks for the first page, and after each non-empty page it holds the
     * send_time of that page's last record.
     */
    private String lastTime;
    private String previousLastTime;
    private AssetsInfo assetsInfo;
    private List<RoseListData> roseList = new ArrayList<>();
    /**
     * Passed to finishLoadMore; true once a page returns fewer than pageSize records.
     */
    private boolean noMoreData = false;
    /**
     * True until the first page's response, success or failure, has been handled; loadData and the
     * reload action set it back.
     */
    private boolean firstPage = true;
    private int pageSize = 10;
    /**
     * -1 means the received total has not arrived, and updateRoseText writes nothing until it is 0
     * or more.
     */
    private int roseTotal = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_rose_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.my_rose_tool_bar_title));
    }

    @Override
    public void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        roseTotalText = (TextView) findViewById(R.id.tv_rose_total);
        roseRemainText = (TextView) findViewById(R.id.tv_rose_expense_remain);
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off, so new requests come only from load-more at the bottom or from
        // the reload action on the error view.
        refreshLayout.setPullRefreshEnable(false);
        roseAdapter = new RoseListAdapter(this, roseList);
        refreshLayout.setAdapter(roseAdapter);

        loadData();
    }

    @Override
    public void initData() {
    }

    private void loadData() {
        firstPage = true;
        assetsInfo = UserDataStore.getInstance().getAssetsInfo();
        // Draws with cached assets first, but the header stays unchanged until roseTotal has also
        // loaded.
        updateRoseText();
        loadReceivedRoseTotal();
        loadAssetsInfo();
        loadRoseList();
    }

    private void loadAssetsInfo() {
        AssetsInfoManager.getInstance().requestAssetsInfo(new AssetsInfoManager.AssetsInfoCallback() {
            @Override
            public void onLoaded(AssetsInfo assets) {
                if (ActivityUtils.isActivityDestroyed(MyRoseListActivity.this)) {
                    return;
                }
                assetsInfo = assets;
                updateRoseText();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void updateRoseText() {
        // Example: roseTotal 50 and total value 20 set the total to "50" and the remain text with
        // 30 and 20; if the value exceeds the total, only the total text is written.
        if (assetsInfo != null && roseTotal >= 0) {
            int roseExpense = AssetsInfoManager.getTotalValue(assetsInfo);
            roseTotalText.setText(roseTotal + "");
            if (roseTotal >= roseExpense) {
                roseRemainText.setText(getString(R.string.my_rose_rose_expense_remain, roseTotal-roseExpense, roseExpense));
            }
        }
    }

    private void loadRoseList() {
        // The full-page loading view appears only for the first page; later pages use the list's
        // own load-more indicator.
        if(firstPage) {
            showLoading();
        }
        final GetMyRoseListParam param = new GetMyRoseListParam();
        // The param keeps the cursor this request was sent with, so the failure handler below can
        // restore it.
        param.lastTime = lastTime;
        param.pageSize = pageSize;
        HttpResponseListener<GetMyRoseListResult> listener = new HttpResponseListener<>(GetMyRoseListResult.class,
                new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                handleResult((GetMyRoseListResult)object);
            }

            public void handleResult(GetMyRoseListResult result) {
                if(ActivityUtils.isActivityDestroyed(MyRoseListActivity.this)) {
                    return;
                }

                if(result != null && result.dataJson != null) {
                    DebugLog.info(TAG, "result: " + result.toString());
                    onRoseListLoaded(result.dataJson.list);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if(ActivityUtils.isActivityDestroyed(MyRoseListActivity.this)) {
                    return;
                }

                DebugLog.info(TAG, "result: " + result.toString());
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());

                // A failed first page shows the reload view, hides the header and clears
                // firstPage.
                if(firstPage) {
                    hideLoading();
                    showNetworkError();
                    headerLayout.setVisibility(View.GONE);
                    firstPage = false;
                } else {
                    // A failed later page ends load-more as failed and resets noMoreData to false,
                    // so the user can try the same page again.
                    if(lastTime != null) {
                        roseAdapter.notifyDataSetChanged();
                        // keep the cursor of the failed request so the same page is requested again
                        lastTime = param.lastTime;
                        noMoreData = false;
                        refreshLayout.finishLoadMore(false, noMoreData);
                    } else {
                        refreshLayout.finishLoadMore(false, noMoreData);
                    }
                }
            }
        });
        SocialApi.getMyRoseList(listener, this, param);
    }

    private void loadReceivedRoseTotal() {
        HttpResponseListener<GetRecRoseTotalResult> listener = new HttpResponseListener<>(GetRecRoseTotalResult.class,
                new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                handleResult((GetRecRoseTotalResult) object);
            }

            public void handleResult(GetRecRoseTotalResult result) {
                if (ActivityUtils.isActivityDestroyed(MyRoseListActivity.this)) {
                    return;
                }
                if (result != null && result.dataJson != null) {
                    roseTotal = result.dataJson.total;
                    updateRoseText();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                // Only logged; roseTotal stays -1, so the header is not filled in.
                DebugLog.error(TAG, "getReceivedRoseTotal error: " + result.getReason());
            }
        });
        SocialApi.getRecRoseTotal(listener, this);
    }

    private void onRoseListLoaded(List<RoseListData> list) {
        hideLoading();
        // First page: an empty or null list shows the empty status; otherwise it replaces the list
        // contents and shows the header.
        if(firstPage) {
            hideLoading();
            headerLayout.setVisibility(View.VISIBLE);
            firstPage = false;

            if (list == null || list.size() <= 0) {
                showEmpty();
            } else {
                roseList.clear();
                roseList.addAll(list);
                roseAdapter.setRoses(roseList);
                roseAdapter.notifyDataSetChanged();
            }
        } else {
            // Later pages: fewer than pageSize records marks the end; for example, 4 records with
            // pageSize 10 sets noMoreData. A null list leaves it false.
            if(lastTime != null) {
                if (list != null && list.size() < pageSize) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                }
                refreshLayout.finishLoadMore(true, noMoreData);

                if (list != null && list.size()>0) {
                    roseList.addAll(list);
                    roseAdapter.setRoses(roseList);
                    roseAdapter.notifyDataSetChanged();
                }
            } else {
                // With no cursor, load-more just finishes with the current noMoreData and adds
                // nothing.
                refreshLayout.finishLoadMore(true, noMoreData);
            }
        }

        // Saves the cursor before advancing; a failed next page keeps the cursor it was sent with
        // and requests the same page again.
        previousLastTime = lastTime;
        // The cursor moves only on a non-empty page; an empty page leaves lastTime where it was.
        if(null != list && list.size() > 0)
            this.lastTime = list.get(list.size()-1).send_time;
    }

    @Override
    public void onLoadMore() {
        // Each load-more sends the current lastTime, so the server returns records after the last
        // one shown.
        loadRoseList();
    }

    private void showLoading() {
        if(loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    private void hideLoading() {
        if(loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    private void showEmpty() {
        if(loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data,getString(R.string.no_data));
        }
    }

    private void showNetworkError() {
        if(loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    // Reload starts over from the first page with a null cursor; the received
                    // total and assets are not requested again.
                    firstPage = true;
                    lastTime = null;
                    loadRoseList();
                }
            });
        }
    }
}
