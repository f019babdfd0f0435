/*
 * Shows a paged list of topics filtered by gender, with a back button, a gender switcher and a
 * load-more list whose rows open the topic's web page. onCreate calls initViews, which takes the
 * default gender from AppConfigStore, hooks up the switcher and calls reload to send the first
 * request. Each request carries page, pageSize and gender; its callback stores totalCount and
 * passes the list to showTopics, while failures show the error view or roll the page back.
 * Switching gender, reloading from the error view and reload all set firstLoad, and the first two
 * also reset page, so the next response replaces the list instead of extending it.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.common.ui.commonview.SexSwitcherView;
import com.zaldeto.reader.discover.adapter.TopicAdapter;
import com.zaldeto.reader.discover.mapping.discover.GetTopicListParam;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;
import com.zaldeto.reader.discover.mapping.discover.TopicListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题界面Activity
 *
 */
public class DiscoverTopicActivity extends BaseFragmentActivity implements View.OnClickListener,
        RefreshLayout.OnLoadMoreListener, VerticalRecyclerView.OnItemClickListener {
    protected static final String TAG = BaseToolbarFragmentActivity.class.getSimpleName();
    private ImageButton backButton = null;
    private TextView titleView = null;
    private SexSwitcherView sexSwitcher;
    private RefreshLayout refreshLayout;
    private TopicAdapter adapter;
    /**
     * The activity owns this list and shares it with the adapter; onItemClick reads it by the
     * clicked position.
     */
    private List<TopicListData.TopicData> topicList = new ArrayList<>();
    private boolean noMoreData = false;
    /**
     * Decides whether the next response replaces the list or is treated as a later page, and
     * whether the loading indicator is shown.
     */
    private boolean firstLoad = true;
    private LoadingStatusView loadingStatusView;
    private int page = 1;
    /**
     * Sent as pageSize with every request; being protected, a subclass can change it before a
     * load.
     */
    protected int pageSize = 10;
    private int totalCount = 0; // 列表总数
    private int loadedCount = 0; // 已加载的专题数
    /**
     * Starts as the male value, but initViews replaces it with the stored default before the first
     * request is built.
     */
    private int gender = UserInfor.SEX_MALE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews both looks up the views and starts the first request, so it runs right after
        // super.onCreate; initExtras runs afterwards and does nothing.
        initViews();
        initExtras();
    }

    @Override
    protected boolean isMessageEnabled() {
        return true;
    }

    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.discover_topic_tool_bar_title));
        sexSwitcher = (SexSwitcherView) findViewById(R.id.sexswitcherview);
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnItemClickListener(this);
        refreshLayout.setPullRefreshEnable(false);
        adapter = new TopicAdapter(this,topicList);
        refreshLayout.setAdapter(adapter);
        gender = AppConfigStore.getInstance().getDefaultSex();
        if (sexSwitcher != null) {
            // The switcher is set to the stored default before its listener is attached.
            sexSwitcher.setSex(gender);
            sexSwitcher.setOnSexSwitchListener(new SexSwitcherView.OnSexSwitchListener() {
                @Override
                public void onSexSwitch(int newGender) {
                    gender = newGender;
                    // A switch starts over at page 1 with firstLoad true, so the response for the
                    // new gender replaces the current topics rather than being appended.
                    firstLoad = true;
                    page = 1;
                    loadTopics();
                }
            });
        }

        reload();

    }

    public void reload() {
        firstLoad = true;
        loadTopics();
    }

    public void initExtras() {

    }

    public void loadTopics() {
        if (firstLoad == true) {
            // The loading indicator is shown only for a first load, including after a gender
            // switch.
            showLoading();

        }

        // The body carries the current page, the page size and the selected gender; page must
        // already hold the page to fetch.
        GetTopicListParam param = new GetTopicListParam();
        param.currentPage = page;
        param.pageSize = pageSize;
        param.gender = gender;

        String jsonString = JsonUtils.toJsonString(param);
        HttpRequest httpRequest = new HttpRequest(ServerUrls.subjectListUrl);
        httpRequest.setListener(new HttpResponseListener(TopicListResult.class,new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                handleResult((TopicListResult) response);
            }

            private void handleResult(TopicListResult topicListResult) {
                try {
                    // A null result or missing data becomes an empty list, so a first load shows
                    // the no-data state instead of leaving the loading view up; exceptions are
                    // caught and only logged.
                    if (topicListResult != null && topicListResult.dataJson != null) {
                        DebugLog.info(TAG, "result: " + topicListResult.toString());
                        TopicListData topicResultData = topicListResult.dataJson;
                        totalCount = topicResultData.totalCount;
                        List<TopicListData.TopicData> topicDatas = topicResultData.list;
                        showTopics(topicDatas);
                    } else {
                        showTopics(new ArrayList<TopicListData.TopicData>());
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
                    // Only two cases react: a failed first load shows the error view, and a failed
                    // later page rolls paging back; a failed request on page 1 after the first
                    // load shows just the toast.
                    if (firstLoad == true) {
                        hideLoading();
                        showNetworkError();
                        firstLoad = false;
                    } else {
                        if (page > 1) { // 获取分页数据失败
                            adapter.notifyDataSetChanged();
                            // Stepping page back makes the next onLoadMore request the same page
                            // again, so a failed page 2 is retried as page 2.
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
        httpRequest.setCacheOptions(true, 180L);
        httpRequest.setPolicy(new JsonResultParser(TopicListResult.class));
        HttpExecutor.getInstance(ZaldeToApplication.getInstance()).execute(httpRequest, jsonString);
    }



    public void showTopics(List<TopicListData.TopicData> topicDatas) {
        // The loading view is hidden for every successful response, not only the first one.
        hideLoading();
        if (firstLoad == true) {
            hideLoading();
            firstLoad = false;
            // On a first load, a null or empty list shows the no-data state; loadedCount is reset
            // to the size of the new list.
            if (topicDatas != null && topicDatas.size() > 0) {
                topicList.clear();
                topicList.addAll(topicDatas);
                loadedCount = topicList.size();
                adapter.setTopics(topicList);
                adapter.notifyDataSetChanged();
            } else {
                showEmpty();
            }
        } else if (page > 1) {
            // The check uses loadedCount from before this page is added. With totalCount 15 and 10
            // topics loaded, page 2 is appended and loadedCount becomes 15; page 3 then meets 15
            // >= 15, is not appended, and paging is marked finished.
            if (loadedCount >= totalCount) {
                noMoreData = true;
                refreshLayout.finishLoadMore(true, noMoreData);
            } else {
                noMoreData = false;
                refreshLayout.finishLoadMore(true, noMoreData);
                // topicDatas can be the empty list substituted in handleResult, in which case
                // nothing is added and loadedCount stays the same.
                topicList.addAll(topicDatas);
                loadedCount = topicList.size();
                adapter.setTopics(topicList);
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request so both callbacks see the number of the page being
        // fetched.
        page += 1;
        loadTopics();
    }



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover_topic;
    }


    @Override
    public void onItemClick(View view, int position) {
        // The topic's title, detail path, id and the whole item are passed to the web view screen,
        // and the id is reported as a stat event.
        TopicListData.TopicData topicData = topicList.get(position);
        if (topicData != null) {
            OpenWebViewActivity.startFromTopic(this, topicData.title, topicData.subjectDetailPath, String.valueOf(topicData.id), true, topicData);
            StatReporter.reportEventPair(this, "Sub", "subid", String.valueOf(topicData.id));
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
            // Each error display registers a fresh reload listener that resets firstLoad and page,
            // keeping the current gender, and repeats the request.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    firstLoad = true;
                    page = 1;
                    loadTopics();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, and it acts like the system back press.
        if (view.getId() == R.id.ibtn_return) {
            onBackPressed();
        }
    }

}
