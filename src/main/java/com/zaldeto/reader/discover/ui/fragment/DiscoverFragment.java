/*
 * Builds the Discover tab: a pull-to-refresh list of module entries with a header at the top, and
 * a red dot on the tab. On resume, reload() first shows the module list cached in AppConfigStore,
 * then asks DiscoverApi for a fresh one, normalises its rows, shows it and stores it back as the
 * new cache. Taps on a module open a screen chosen by its eventAddress or eventType. The header
 * shows either the latest dynamic @-message or recommended friends, depending on gender-match
 * status. Red-dot flags for the task centre, activities and BBS are worked out off the click path
 * and then pushed to the tab indicator through the handler.
 */
package com.zaldeto.reader.discover.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.activity.RecommendRankActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.tabfragment.BaseTabFragment;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.tabindicator.TabMenusManagerProxy;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.discover.adapter.DiscoverModuleAdapter;
import com.zaldeto.reader.discover.mapping.discover.DiscoverModuleData;
import com.zaldeto.reader.discover.mapping.discover.DiscoverModuleResult;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.ui.activity.DiscoverCategoryActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverFreeRegionActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverNewBookActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverRankActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverTopicActivity;
import com.zaldeto.reader.discover.ui.childview.DiscoverNearbyHeader;
import com.zaldeto.reader.discover.ui.childview.RedeemCodeDialog;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.DynamicAtUtils;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetRecommendFriendListParam;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Refresh, click, item-click and IM message callbacks all land here. Module data is kept in one
 * list that the adapter shares, and shown-state flags are kept in fields that several async
 * callbacks read and write.
 */
public class DiscoverFragment extends BaseTabFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, VerticalRecyclerView.OnItemClickListener, StringCallback {
    public static final String TAG = "DiscoverFragment";

    /**
     * Values matched against DiscoverModuleData.id; in this class only MODULE_ID_TASK_CENTER is
     * checked, to make sure a task-centre entry exists.
     */
    public static final int MODULE_ID_NONE = 0;
    public static final int MODULE_ID_TOPIC = 1;
    public static final int MODULE_ID_FREE_REGION = 2;
    public static final int MODULE_ID_RANK = 3;
    public static final int MODULE_ID_SIGN = 4;
    public static final int MODULE_ID_CATEGORY = 5;
    public static final int MODULE_ID_NEW_BOOK = 6;
    public static final int MODULE_ID_TASK_CENTER = 7;
    public static final int MODULE_ID_ACTIVITY = 8;
    public static final int MODULE_ID_REDEEM_CODE = 9;
    public static final int MODULE_ID_NEW_BOOK_ADVANCED = 11;
    public static final int MODULE_ID_NEW_BOOK_LIGHT = 12;
    /**
     * eventAddress values used by the routing branch in onItemClick that switches on address
     * instead of event type.
     */
    public static final String ADDRESS_TOPIC = "-1";
    public static final String ADDRESS_FREE_REGION = "-2";
    public static final String ADDRESS_RANK = "-3";
    public static final String EMPTY_VALUE = "";
    public static final String ADDRESS_CATEGORY = "-5";

    public static final String ADDRESS_NEW_BOOK_SECONDARY = "2";
    public static final String ADDRESS_NEW_BOOK_PRIMARY = "1";
    public static final String DEFAULT_SEARCH_KEYWORD = "";
    /**
     * eventAddress values that open RecommendRankActivity without the VIP flag in the
     * address-based routing branch.
     */
    public static final String RECOMMEND_RANK_FIRST = "244";
    public static final String RECOMMEND_RANK_SECOND = "245";
    public static final String RECOMMEND_RANK_THIRD = "246";

    /**
     * Values matched against DiscoverModuleData.eventType, both for click routing and for working
     * out red-dot flags in updateTabState.
     */
    public static final int EVENT_TYPE_WEB = 1;
    public static final int EVENT_TYPE_TOPIC = 2;
    public static final int EVENT_TYPE_CATEGORY = 3;
    public static final int EVENT_TYPE_RANK = 4;
    public static final int EVENT_TYPE_VIP_RANK = 5;
    public static final int EVENT_TYPE_RESERVED = 6;
    public static final int EVENT_TYPE_RECOMMEND_RANK = 7;
    public static final int EVENT_TYPE_TASK_CENTER = 8;
    public static final int EVENT_TYPE_REDEEM_CODE = 9;
    public static final int EVENT_TYPE_ACTIVITY = 10;
    public static final int EVENT_TYPE_BBS = 11;

    /**
     * States of the BBS red-dot status held in AppConfigStore; only STATE_PENDING makes the tab
     * red dot visible, and opening the BBS sets STATE_DONE.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_PENDING = 0;
    public static final int STATE_DONE = 1;

    private RefreshLayout refreshLayout;
    private DiscoverModuleAdapter adapter;
    /**
     * Backing list handed to the adapter; showModules clears and refills this same instance, so
     * the adapter and onItemClick index into the same data.
     */
    private List<DiscoverModuleData> modules = new ArrayList<>();

    private LoadingStatusView loadingStatusView;
    /**
     * True until the first showModules call; while set, requestModules shows the loading view and
     * showModules hides it.
     */
    private boolean firstLoad = true;
    /**
     * Only ever set to 1 in this class, so the page-1 branches in showModules and onFailedResponse
     * run on every response and always finish the refresh animation.
     */
    private int page = 1;

    private LinearLayout nearbyAvatarLayout = null;
    private LinearLayout dynamicAtLayout = null;
    private CircleImageView nearbyAvatarImage = null;
    private TextView nearbyNicknameView = null;
    /**
     * Gender-match status recorded when recommend friends were last requested: 1 means matched, 2
     * means not matched, and STATE_NONE means never recorded. reload compares against it to decide
     * whether to skip the cache.
     */
    private int lastGenderMatchState = STATE_NONE;
    /**
     * Used to post header updates and the tab red-dot change from callbacks and pool threads back
     * to the thread this handler was created on.
     */
    private Handler handler = new Handler();

    private RelativeLayout bannerLayout;
    private ImageView closeBannerButton;
    private LinearLayout searchLayout;

    /**
     * Module list last read from AppConfigStore; onFailedResponse adds the default task-centre
     * module only when this is null.
     */
    private List<DiscoverModuleData> cachedModules;
    private DiscoverNearbyHeader nearbyHeader;
    /**
     * Time of the last successful task sync; onTabShow passes it to TaskManager.needRefreshTask to
     * decide whether to sync again.
     */
    private long lastTaskSyncTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        initViews(rootView);
        // Starts the sync clock at view creation, so the first onTabShow measures elapsed time
        // from here rather than from zero.
        lastTaskSyncTime = System.currentTimeMillis();
        return rootView;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected int getTitleRes() {
        return R.string.title_fragment_discover;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.cb_frame_tab_discover_selector;
    }

    /**
     * Starts page timing for statistics and triggers a task sync only when TaskManager reports
     * that the last sync time is stale.
     */
    @Override
    protected void onTabShow() {
        StatReporter.onPageStart(TAG);
        if (TaskManager.needRefreshTask(false, lastTaskSyncTime)) {
            syncTasks();
        }
    }

    /**
     * Ends the page timing started in onTabShow, so each show is paired with a hide.
     */
    @Override
    protected void onTabHide() {
        StatReporter.onPageEnd(TAG);
    }

    /**
     * Wires the list, search bar and banner close button to this fragment, and builds the nearby
     * header. The header is not attached to the list here; loadDynamicAt and loadRecommendFriends
     * add it once they have content.
     */
    public void initViews(View rootView) {
        loadingStatusView = rootView.findViewById(R.id.loading_status_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnItemClickListener(this);
        // The module list is a single page, so load-more is turned off and only pull-to-refresh is
        // used.
        refreshLayout.setLoadMoreEnable(false);
        adapter = new DiscoverModuleAdapter(getActivity(), modules);
        refreshLayout.setAdapter(adapter);
        searchLayout = rootView.findViewById(R.id.ll_search);
        bannerLayout = rootView.findViewById(R.id.rl_banner);
        closeBannerButton = rootView.findViewById(R.id.iv_close_banner);
        closeBannerButton.setOnClickListener(this);

        searchLayout.setOnClickListener(this);

        // The header's child views are looked up once here, so later callbacks can toggle between
        // the avatar layout and the @-message layout without searching again.
        nearbyHeader = new DiscoverNearbyHeader(getActivity());
        nearbyAvatarLayout = nearbyHeader.findViewById(R.id.ll_nearby_avatar);
        dynamicAtLayout = nearbyHeader.findViewById(R.id.ll_dynamic_at);
        nearbyAvatarImage = nearbyHeader.findViewById(R.id.iv_avatar);
        nearbyNicknameView = nearbyHeader.findViewById(R.id.tv_nickname);
    }

    /**
     * Shows cached modules, then requests fresh ones, then refreshes the header. Because
     * showModules clears firstLoad while showing the cache, requestModules called right after does
     * not show the loading view again.
     */
    public void reload() {
        firstLoad = true;

        loadCachedModules();

        requestModules();

        // Skips the cache only when the gender-match status has changed since it was last
        // recorded. For example, if the last state was 2 (not matched) and the user is now
        // matched, the new state is 1, so loadDynamicAt(true) runs. On the very first call the
        // last state is STATE_NONE, so the cache is allowed.
        int newGenderMatchState = UserAccountManager.getInstance().isGenderMatched()
                ? 1 : 2;
        if (lastGenderMatchState != newGenderMatchState &&
                (lastGenderMatchState == 1 || lastGenderMatchState == 2)) {
            loadDynamicAt(true);
        } else {
            loadDynamicAt(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.info("DiscoverFragment--", "onResume");

        // IM changes matter only in matched mode, where the header shows @-messages;
        // onMessageChanged then reloads the header.
        if (UserAccountManager.getInstance().isGenderMatched()) {
            IMMessageDao.addListener(this);
        }
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters under the same gender-match test used when registering in onResume.
        if (UserAccountManager.getInstance().isGenderMatched()) {
            IMMessageDao.removeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_search:
                SearchActivity.start(getActivity(), DEFAULT_SEARCH_KEYWORD);
                break;
            case R.id.iv_close_banner:
                hideBannerAnimated();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the stored module list straight away, even if it is null. A null or empty cache makes
     * showModules show the empty status until the network reply arrives.
     */
    public void loadCachedModules() {
        cachedModules = AppConfigStore.getInstance().getDiscoverModules();
        showModules(cachedModules);
    }

    /**
     * Fires an async module request. Success normalises and stores the list; failure leaves the
     * cache on screen, or shows a task-centre-only list if there is no cache.
     */
    public void requestModules() {
        if (firstLoad) {
            showLoadingStatus();
        }
        HttpBaseParam param = new HttpBaseParam();
        HttpResponseListener<DiscoverModuleResult> responseListener = new HttpResponseListener<DiscoverModuleResult>(DiscoverModuleResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                handleModuleResult((DiscoverModuleResult) object);
            }

            public void handleModuleResult(DiscoverModuleResult result) {
                // The callback may arrive after the host activity is gone, and touching views then
                // would fail, so it returns early.
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }
                // A missing or empty payload still yields a usable screen: the list falls back to
                // a single row that holds only the task centre.
                if (result == null || result.dataJson == null) {
                    addDefaultModule();
                } else {
                    DebugLog.info(TAG, "result: " + result.toString());
                    List<List<DiscoverModuleData>> dataJson = result.dataJson;
                    if (dataJson == null || dataJson.isEmpty()) {
                        addDefaultModule();
                    } else {
                        buildModules(dataJson);
                    }
                }
            }

            // Builds a one-row, one-entry payload and sends it through buildModules, so it is
            // typed, shown and cached like server data.
            private void addDefaultModule() {
                List<List<DiscoverModuleData>> dataJson = new ArrayList<>();
                List<DiscoverModuleData> row1 = new ArrayList<>();

                DiscoverModuleData taskCenter = createTaskCenterModule();
                row1.add(taskCenter);
                dataJson.add(row1);
                buildModules(dataJson);
            }

            // Needs a non-empty dataJson, because the last row is read by index. It makes sure a
            // task-centre entry exists, tags every entry with its position in its row, flattens
            // the rows into one list, shows it and writes it back as the cache.
            private void buildModules(List<List<DiscoverModuleData>> dataJson) {
                List<DiscoverModuleData> rowList = new ArrayList<>();

                // The break only leaves the inner loop, but once the flag is set the outer loop
                // cannot clear it, so the result is the same.
                boolean foundTaskCenter = false;
                for (int i = 0; i < dataJson.size(); i++) {
                    List<DiscoverModuleData> row = dataJson.get(i);
                    if (row == null || row.size() <= 0) {
                        continue;
                    }
                    for (int j = 0; j < row.size(); j++) {
                        if (row.get(j).id == MODULE_ID_TASK_CENTER) {
                            foundTaskCenter = true;
                            break;
                        }
                    }
                }
                // When no row has a task centre, one is put at the front of the last row. A null
                // or empty last row is replaced with a new list that holds only the task centre.
                if (!foundTaskCenter) {
                    List<DiscoverModuleData> lastRow = dataJson.get(dataJson.size() - 1);
                    if (lastRow == null || lastRow.isEmpty()) {
                        lastRow = new ArrayList<>();
                    }
                    DiscoverModuleData taskCenter = createTaskCenterModule();
                    lastRow.add(0, taskCenter);
                    dataJson.set(dataJson.size() - 1, lastRow);
                }

                for (int i = 0; i < dataJson.size(); i++) {
                    List<DiscoverModuleData> row = dataJson.get(i);
                    if (row == null || row.size() <= 0) {
                        continue;
                    }
                    int rowSize = row.size();

                    // position in row: 1 first, 2 middle, 3 last, 4 only item
                    for (int j = 0; j < rowSize; j++) {
                        if (j == 0) {
                            row.get(j).type = DiscoverModuleData.TYPE_FIRST;
                            if (rowSize == 1) {
                                row.get(j).type = DiscoverModuleData.TYPE_FIRST_AND_LAST;
                            }
                        } else if (j == rowSize - 1) {
                            row.get(j).type = DiscoverModuleData.TYPE_LAST;
                        } else {
                            row.get(j).type = DiscoverModuleData.TYPE_MIDDLE;
                        }
                        rowList.add(row.get(j));
                    }
                }

                showModules(rowList);

                // Persisting the flattened list is what loadCachedModules reads on the next
                // reload, so the next screen opens with these entries before the network answers.
                AppConfigStore.getInstance().setDiscoverModules(rowList);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }
                DebugLog.info(TAG, "result: " + result.toString());
                // Clears the loading view on failure as well, so the screen does not stay stuck on
                // the spinner.
                if (firstLoad) {
                    hideLoadingStatus();
                    firstLoad = false;
                }

                if (page == 1) {
                    refreshLayout.finishRefresh();
                }

                // With a cache already on screen, a failure keeps showing it. Without one, the
                // fallback task-centre list is shown and cached.
                if (cachedModules == null) {
                    addDefaultModule();
                }
            }
        });
        DiscoverApi.requestModules(responseListener, ZaldeToApplication.getContext(), param);
    }

    /**
     * Local task-centre entry whose event type routes taps to the task centre screens in
     * onItemClick.
     */
    @NonNull
    private DiscoverModuleData createTaskCenterModule() {
        DiscoverModuleData taskCenter = new DiscoverModuleData();
        taskCenter.id = MODULE_ID_TASK_CENTER;
        taskCenter.title = getString(R.string.discover_task_center_title);
        taskCenter.priturePath = EMPTY_VALUE;
        taskCenter.eventAddress = EMPTY_VALUE;
        taskCenter.eventType = EVENT_TYPE_TASK_CENTER;
        return taskCenter;
    }

    /**
     * Prunes clicked activity ids first, then puts the list on screen and recomputes the tab
     * red-dot flags. A null or empty list shows the empty status instead of clearing the adapter.
     */
    private void showModules(List<DiscoverModuleData> modules) {
        updateActivityIds(modules);
        if (firstLoad) {
            hideLoadingStatus();
            firstLoad = false;
            if (modules != null && modules.size() > 0) {
                this.modules.clear();
                this.modules.addAll(modules);
                adapter.setModules(this.modules);
                adapter.notifyDataSetChanged();
                if (loadingStatusView != null) {
                    loadingStatusView.setVisibility(View.GONE);
                }
            } else {
                showEmptyStatus();
            }
        }
        // Runs on every call, since page is always 1, so it also finishes a pull-to-refresh
        // started by onRefresh.
        if (page == 1) {
            refreshLayout.finishRefresh();
            if (modules != null && modules.size() > 0) {
                this.modules.clear();
                this.modules.addAll(modules);
                adapter.setModules(this.modules);
                adapter.notifyDataSetChanged();
                if (loadingStatusView != null) {
                    loadingStatusView.setVisibility(View.GONE);
                }
            } else {
                showEmptyStatus();
            }
        }

        // Red-dot flags are recomputed from whatever was shown, including null. A null list clears
        // the task and activity dots.
        updateTabState(modules);
    }

    /**
     * Keeps the stored clicked-activity ids in step with the activities now listed. For example,
     * stored [a, b, c] and listed [b, d] leaves [b] stored. When no activity entries are listed,
     * the stored list is cleared to null.
     */
    private void updateActivityIds(List<DiscoverModuleData> modules) {
        if (modules == null || modules.size() == 0) {
            return;
        }

        List<String> newActivityIds = new ArrayList<String>();
        for (DiscoverModuleData module : modules) {
            if (module.eventType == EVENT_TYPE_ACTIVITY) {
                newActivityIds.add(module.cActivityId);
            }
        }

        // An empty module list returns early above, so the stored ids are only cleared when
        // modules exist but none is an activity.
        if (newActivityIds.size() > 0) {
            List<String> clickedIds = AppConfigStore.getInstance().getClickedActivityIds();
            if (clickedIds != null && clickedIds.size() > 0) {
                clickedIds.retainAll(newActivityIds);
                AppConfigStore.getInstance().setClickedActivityIds(clickedIds);
            }
        } else {
            AppConfigStore.getInstance().setClickedActivityIds((List<String>) null);
        }
    }

    /**
     * Requests up to six recommended friends. When a location is stored, it is sent as x =
     * longitude and y = latitude. On success the header gets the list and is attached to the list
     * view if it is not already there.
     */
    public void loadRecommendFriends(boolean skipCache) {
        GetRecommendFriendListParam param = new GetRecommendFriendListParam();
        LocationBean locationBean = AppConfigStore.getInstance().getLocationInfo();
        if (locationBean != null) {
            param.x = locationBean.getLongitude();
            param.y = locationBean.getLatitude();
        }
        param.pageSize = 6;
        // Records the gender-match state at request time; reload compares against it to decide
        // whether the next header load should skip the cache.
        lastGenderMatchState = UserAccountManager.getInstance().isGenderMatched()
                ? 1 : 2;
        HttpResponseListener<DynamicListResult> responseListener = new HttpResponseListener<DynamicListResult>(DynamicListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                handleDynamicList((DynamicListResult) object);
            }

            public void handleDynamicList(DynamicListResult result) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (result != null && result.dataJson != null && result.dataJson.list != null) {
                    nearbyHeader.setDynamicList(result.dataJson.list);
                    // Checks first so the header is never added twice across repeated refreshes.
                    if (!refreshLayout.getRecyclerView().containsHeaderView(nearbyHeader)) {
                        refreshLayout.addHeaderView(nearbyHeader);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {

                }
            }
        });
        // The third argument is the negation of skipCache, so a forced reload passes false there.
        DynamicApi.getRecommendFriendListCached(responseListener, BaseApplication.getContext(), param, skipCache ? false : true, true);
    }

    /**
     * Pull-to-refresh re-requests modules and always reloads the header with the cache skipped.
     */
    @Override
    public void onRefresh() {
        page = 1;
        requestModules();

        loadDynamicAt(true);

    }

    /**
     * Positions count header views, so taps on a header are ignored, and module positions are
     * shifted by the header count. For example, with one header, position 3 maps to modules index
     * 2.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position >= refreshLayout.getRecyclerView().getHeadersCount()) {
            int realPosition = position - refreshLayout.getRecyclerView().getHeadersCount();
            DiscoverModuleData data = modules.get(realPosition);
            if (data == null) {
                return;
            }

            // When the version code from UiHelper is 23 or below, entries route by eventAddress.
            // Above that, they route by eventType and each tap is reported to statistics.
            if (UiHelper.getVersionCode(ZaldeToApplication.getContext()) <= 23) {
                switch (data.eventAddress) {
                    case ADDRESS_TOPIC:
                        startActivity(new Intent(getActivity(), DiscoverTopicActivity.class));
                        break;
                    case ADDRESS_FREE_REGION:
                        startActivity(new Intent(getActivity(), DiscoverFreeRegionActivity.class));
                        break;
                    case ADDRESS_RANK:
                        DiscoverRankActivity.start(getActivity());
                        break;
                    // Opens the main screen on the bookstore tab.
                    case "-4":
                        MainActivity.start(getActivity(), TabConstants.TAB_ID_BOOKSTORE);
                        break;
                    case ADDRESS_CATEGORY:
                        DiscoverCategoryActivity.start(getActivity());
                        break;
                    // Both new-book addresses open the same screen, passing the entry's own
                    // address and title.
                    case ADDRESS_NEW_BOOK_SECONDARY:
                        String eventAddress = data.eventAddress;
                        String title = data.title;
                        DiscoverNewBookActivity.start(getActivity(), eventAddress, title);
                        break;
                    case ADDRESS_NEW_BOOK_PRIMARY:
                        eventAddress = data.eventAddress;
                        title = data.title;
                        DiscoverNewBookActivity.start(getActivity(), eventAddress, title);
                        break;
                    case "243":
                    case RECOMMEND_RANK_FIRST:
                    case RECOMMEND_RANK_SECOND:
                    case RECOMMEND_RANK_THIRD:
                        eventAddress = data.eventAddress;
                        title = data.title;
                        RecommendRankActivity.start(getActivity(), title, eventAddress, false);
                        break;
                }
            } else {
                switch (data.eventType) {
                    case EVENT_TYPE_ACTIVITY:
                        // Records the tapped activity id so updateTabState can drop the activity
                        // red dot once every listed activity has been clicked. The case then falls
                        // through to open the activity as a web page.
                        List<String> clickedIds = AppConfigStore.getInstance().getClickedActivityIds();
                        if (clickedIds == null) {
                            clickedIds = new ArrayList<String>();
                        }
                        clickedIds.add(data.cActivityId);
                        AppConfigStore.getInstance().setClickedActivityIds(clickedIds);
                        // activities are opened as web pages as well
                    case EVENT_TYPE_WEB:
                        String title = data.title;
                        String eventAddress = data.eventAddress;
                        OpenWebViewActivity.start(getActivity(), title, eventAddress);
                        break;
                    case EVENT_TYPE_TOPIC:
                        startActivity(new Intent(getActivity(),
                                DiscoverTopicActivity.class));
                        break;
                    case EVENT_TYPE_CATEGORY:
                        DiscoverCategoryActivity.start(getActivity());
                        break;
                    case EVENT_TYPE_RANK:
                        DiscoverRankActivity.start(getActivity());
                        break;
                    case EVENT_TYPE_VIP_RANK:
                        boolean needVip = true;
                        eventAddress = data.eventAddress;
                        title = data.title;
                        RecommendRankActivity.start(getActivity(), title, eventAddress, needVip);
                        break;
                    case EVENT_TYPE_RECOMMEND_RANK:
                        needVip = false;
                        eventAddress = data.eventAddress;
                        title = data.title;
                        RecommendRankActivity.start(getActivity(), title, eventAddress, needVip);
                        break;
                    case EVENT_TYPE_TASK_CENTER:
                        // Chooses between the two task centre screens by TaskManager's new-user
                        // mode.
                        if (TaskManager.ins().isInNewUserTaskMode()) {
                            ActivityUtils.startActivity(getActivity(), NewUserTaskCenterActivity.class);
                        } else {
                            ActivityUtils.startActivity(getActivity(), TaskCenterActivity.class);
                        }
                        break;
                    case EVENT_TYPE_REDEEM_CODE:
                        RedeemCodeDialog redeemCodeDialog = new RedeemCodeDialog(getActivity());
                        redeemCodeDialog.show();
                        break;
                    // The BBS opens only for a logged-in user whose sex is set; otherwise the
                    // login or profile screen opens first. Opening it marks the BBS red dot as
                    // done.
                    case EVENT_TYPE_BBS:
                        if (!UserAccountManager.getInstance().isLoggedIn()) {
                            LoginActivity.startWithFlagAndFrom(getActivity(), "", 35);
                        } else if (!UserAccountManager.getInstance().isSexSet()) {
                            ImproveInfoActivity.start(getActivity(), "");
                        } else {
                            String bbsUrl = data.eventAddress;
                            OpenWebViewActivity.startBbs(getActivity(), bbsUrl, true);
                            AppConfigStore.getInstance().setBbsRedDotStatus(STATE_DONE);
                        }
                        break;
                }
                // Reports every tap routed by event type, keyed by module id, including taps that
                // only led to the login or profile screen.
                StatReporter.reportEventPair(getActivity(), "discovery",
                        "", String.valueOf(data.id));
            }
        }
    }

    /**
     * IM listener callback: reloads the header, allowing the cache, so a new or cleared @-message
     * shows up.
     */
    @Override
    public void onMessageChanged(String sessionId) {
        loadDynamicAt(false);
    }

    /**
     * The status helpers below do nothing when the loading view is missing.
     */
    public void showLoadingStatus() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    public void hideLoadingStatus() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    public void showEmptyStatus() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(
                    R.mipmap.global_air_data,
                    getString(R.string.no_data));
        }
    }

    /**
     * Shows a reload prompt whose tap resets firstLoad and page, so requestModules shows the
     * loading view again before the new reply.
     */
    public void showNetworkErrorStatus() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_click_page_for_reload)
            );
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    firstLoad = true;
                    page = 1;
                    requestModules();
                }
            });
        }
    }

    /**
     * Shrinks the banner from its measured height to zero over one second by rewriting its layout
     * height on each animation frame. The final frame leaves the height at 0 and the banner
     * collapsed.
     */
    private void hideBannerAnimated() {
        ValueAnimator animator = ValueAnimator.ofInt(bannerLayout.getMeasuredHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
                params.height = height;
                bannerLayout.setLayoutParams(params);
                bannerLayout.requestLayout();
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Asks TaskManager to sync tasks. On success it records the sync time and refreshes the list
     * and the red dot on the UI thread.
     */
    private void syncTasks() {
        TaskManager.ins().syncTasks(new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return ActivityUtils.isActivityDestroyed(getActivity());
            }

            @Override
            public void onSuccess(FinishTask task) {
                // The time is set before the destroyed check, so a sync that finishes after the
                // activity is gone still counts as recent for needRefreshTask.
                lastTaskSyncTime = System.currentTimeMillis();
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        updateRedDot();
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        }, true, ZaldeToApplication.getContext());
    }

    /**
     * Chooses the header content. Without a gender match it always shows recommended friends. With
     * a match it loads the latest @-message: if one exists it is shown in place of the avatar
     * layout, and otherwise it falls back to recommended friends.
     */
    private void loadDynamicAt(boolean skipCache) {
        if (!UserAccountManager.getInstance().isGenderMatched()) {
            loadRecommendFriends(skipCache);
            return;
        }
        DynamicAtUtils.loadLatestAtMessage(new DynamicAtUtils.Callback() {
            @Override
            public void onResult(final IMMessage message, final int count) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (refreshLayout == null || nearbyHeader == null) {
                    return;
                }
                // View changes are posted through the handler because this callback may not run on
                // the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null && message.msgBody != null) {
                            if (!refreshLayout.getRecyclerView().containsHeaderView(nearbyHeader)) {
                                refreshLayout.addHeaderView(nearbyHeader);
                                adapter.notifyDataSetChanged();
                            }
                            nearbyAvatarLayout.setVisibility(View.GONE);
                            dynamicAtLayout.setVisibility(View.VISIBLE);
                            DynamicAtUtils.bindDynamicAt(getActivity(), nearbyAvatarImage, nearbyNicknameView,
                                    (DynamicAtMessageBody) message.msgBody);
                            nearbyHeader.setIsShowDynamicAt(true);
                        } else {
                            // The header is removed only when it was attached and showing the
                            // @-message. loadRecommendFriends below adds it back once friends
                            // arrive.
                            if (dynamicAtLayout.isShown() && refreshLayout.getRecyclerView().containsHeaderView(nearbyHeader)) {
                                refreshLayout.removeHeaderView(nearbyHeader);
                                adapter.notifyDataSetChanged();
                            }

                            nearbyAvatarLayout.setVisibility(View.VISIBLE);
                            dynamicAtLayout.setVisibility(View.GONE);
                            nearbyHeader.setIsShowDynamicAt(false);
                            loadRecommendFriends(skipCache);
                        }
                    }
                });
            }
        });
    }

    /**
     * Works out the three red-dot flags on QueueThreadPool from the listed modules. With a null or
     * empty list, the task and activity dots are cleared and a pending BBS dot is marked done.
     */
    private void updateTabState(final List<DiscoverModuleData> modules) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (modules != null && modules.size() > 0) {

                    boolean hasTaskCenter = false;
                    List<String> newActivityIds = new ArrayList<String>();
                    boolean hasBbsModule = false;


                    for (int i = 0; i < modules.size(); i++) {
                        DiscoverModuleData module = modules.get(i);
                        if (module.eventType == EVENT_TYPE_TASK_CENTER) {
                            hasTaskCenter = true;
                        } else if (module.eventType == EVENT_TYPE_ACTIVITY) {
                            newActivityIds.add(module.cActivityId);
                        } else if (module.eventType == EVENT_TYPE_BBS) {
                            hasBbsModule = true;
                        }
                    }

                    // A task-centre dot cannot be reached without the entry, so it is cleared.
                    if (!hasTaskCenter) {
                        AppConfigStore.getInstance().setTaskCenterRedDot(false);
                    }

                    // A pending BBS dot is marked done when no BBS entry is listed, so the tab
                    // does not keep a dot that nothing on screen can clear.
                    if (!hasBbsModule) {
                        if (AppConfigStore.getInstance().getBbsRedDotStatus() == STATE_PENDING) {
                            AppConfigStore.getInstance().setBbsRedDotStatus(STATE_DONE);
                        }
                    }


                    // The activity dot stays on until every listed activity id has been clicked.
                    // For example, listed [x, y] with clicked [x] keeps the dot, while clicked [x,
                    // y] clears it.
                    if (newActivityIds.size() > 0) {
                        List<String> clickedIds = AppConfigStore.getInstance().getClickedActivityIds();
                        if (clickedIds != null && clickedIds.size() > 0 && clickedIds.containsAll(newActivityIds)) {
                            AppConfigStore.getInstance().setActivityRedDot(false);
                        } else {
                            AppConfigStore.getInstance().setActivityRedDot(true);
                        }
                    } else {
                        AppConfigStore.getInstance().setActivityRedDot(false);
                    }
                } else {
                    AppConfigStore.getInstance().setTaskCenterRedDot(false);
                    AppConfigStore.getInstance().setActivityRedDot(false);
                    if (AppConfigStore.getInstance().getBbsRedDotStatus() == STATE_PENDING) {
                        AppConfigStore.getInstance().setBbsRedDotStatus(STATE_DONE);
                    }
                }

                // Pushes the newly stored flags to the tab indicator.
                updateRedDot();
            }
        });
    }

    /**
     * Reads the stored flags on QueueThreadPool and shows the Discover tab dot when any one of
     * them is set. The indicator update is posted through the handler.
     */
    private void updateRedDot() {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasTaskCenter = AppConfigStore.getInstance().isTaskCenterRedDot();
                boolean hasActivity = AppConfigStore.getInstance().isActivityRedDot();
                boolean hasBbsUnseen = AppConfigStore.getInstance().getBbsRedDotStatus() == STATE_PENDING;

                final boolean visible = hasTaskCenter || hasActivity || hasBbsUnseen;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TabMenusManagerProxy.getInstance().setRedDotVisible(TabConstants.TAB_ID_DISCOVER, visible, false);
                    }
                });
            }
        });
    }
}
