/*
 * Shows a paged feed of posts from recommended users, backed by a local cache in
 * RecommendFriendDao and refreshed from DynamicApi. On creation it shows cached rows at once,
 * prepends an optional passed-in item, then asks the server for the newest page. Pull-to-refresh
 * and load-more go through loadPage, which reads cached rows when the cache has no gap after the
 * last shown item, and otherwise calls the server. Server results become cache entries, with the
 * last one flagged when the response reports a gap, are written to the dao, and are merged into
 * dynamicList, the one list handed to the adapter. While resumed and enabled, an IM listener keeps
 * an optional mention header at the top of the list.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.dynamic.DynamicAdapter;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.DynamicAtUtils;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.QueryDiaryListParam;
import com.zaldeto.reader.me.mapping.dynamic.QueryDiaryListResult;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.cachedb.RecommendFriendDao;
import com.zaldeto.reader.me.cachedb.RecommendFriendEntity;
import com.zaldeto.reader.me.presenter.BannerPresenterImpl;
import com.zaldeto.reader.me.ui.activity.PersonalSpaceActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;
import com.zaldeto.reader.me.ui.childview.FriendListBannerView;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐好友列表
 */
public class RecommendFriendListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadMoreListener, ItemClickListener, RecommendFriendDao.ConcernListener, RecommendFriendDao.DataObserver, StringCallback {
    /**
     * Argument key under which newInstance stores the qid that onCreate reads back into
     * dynamicQid.
     */
    protected static final String EXTRA_DYNAMIC_QID = "";

    protected static final String EXTRA_UNUSED_B     = "";

    /**
     * Argument key for the anchor post id that onCreate reads back into dynamicId.
     */
    protected static final String DYNAMIC_ID_KEY     = "kEY_DYNAMIC_ID";

    protected static final String EXTRA_UNUSED_D     = "";
    private RefreshLayout refreshLayout;
    private DynamicAdapter adapter;
    private LoadingStatusView loadingStatusView;
    /**
     * Set in initData to the dao singleton; every cache read and write goes through it, and
     * onDestroyView unregisters this fragment's observer through it.
     */
    private RecommendFriendDao dynamicCacheManager;
    /**
     * Optional item from newInstance or setDynamicData; prependInitialData puts it at index 0 of
     * dynamicList.
     */
    private DynamicData dynamicData;
    private LocationBean location;
    private Activity activity;
    // 列表页的数据
    private List<DynamicData> dynamicList = new ArrayList<>();
    /**
     * True from initData, or from a reload after a network error, until the first server response.
     * It makes that request type 2, hides the first spinner, suppresses the new-content tip and
     * triggers scrollToAnchor.
     */
    private boolean isInitData = true;
    /**
     * Used both as the cache read limit and as the server page size.
     */
    private int pageSize = 20;
    private int loadCount = 0;
    private int pendingCount = 0;
    private View atHeaderView = null;
    private RelativeLayout atHeaderLayout = null;
    private CircleImageView atAvatarView = null;
    private TextView atNicknameView = null;
    private TextView atUnreadCountView = null;
    private static final int REQUEST_CODE_FIRST = 1000;
    private static final int REQUEST_CODE_SECOND = 1001;
    private static final int REQUEST_CODE_THIRD = 1002;
    private int requestCode = REQUEST_CODE_THIRD;
    /**
     * Bound to the looper of the thread that creates the fragment; used for delayed UI updates and
     * to move adapter refreshes out of listener callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Body of the latest mention message; it is non-null only while the mention header is shown,
     * and onClick opens a chat only then.
     */
    private DynamicAtMessageBody dynamicAtMessageBody = null;
    private VerticalRecyclerView recyclerView;
    /**
     * Read once in onCreate; gates the IM listener, the mention header and one extra click
     * statistic, so a later change applies only to a newly created fragment.
     */
    private boolean isFeatureEnabled = false;
    /**
     * Anchor post id for scrollToAnchor, set to empty after a successful scroll so later calls
     * skip it.
     */
    private String dynamicId;
    private String dynamicQid;
    private FriendListBannerView bannerView = null;
    private BannerPresenterImpl bannerPresenter = null;
    private String currentUserId;
    private LinearLayout newContentTipsLayout;
    private TextView newContentTipsText;

    /**
     * Values go into the arguments bundle so they survive re-creation of the fragment; onCreate
     * reads them back with the same keys.
     */
    public static RecommendFriendListFragment newInstance(DynamicData data, String dynamicId, String dynamicQid) {
        RecommendFriendListFragment fragment = new RecommendFriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("kEY_DYNAMIC_DATA", data);
        bundle.putString(DYNAMIC_ID_KEY, dynamicId);
        bundle.putString(EXTRA_DYNAMIC_QID, dynamicQid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Assigns the display type before storing the item. The list is not redrawn here; the values
     * are used the next time prependInitialData or scrollToAnchor runs.
     */
    public void setDynamicData(DynamicData data, String dynamicId, String dynamicQid) {
        assignDisplayType(data);
        this.dynamicData = data;
        this.dynamicId = dynamicId;
        this.dynamicQid = dynamicQid;
    }

    /**
     * Copies only the follow flag onto the item at position and redraws; null data and a position
     * past the end of the list are ignored.
     */
    public void updateItemFollow(int position, DynamicData data) {
        if (data == null) {
            return;
        }
        if (dynamicList != null && dynamicList.size() > position) {
            dynamicList.get(position).isFollow = data.isFollow;
            adapter.setData(dynamicList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            dynamicData = bundle.getParcelable("kEY_DYNAMIC_DATA");
            dynamicId = bundle.getString(DYNAMIC_ID_KEY);
            dynamicQid = bundle.getString(EXTRA_DYNAMIC_QID);
        }
        // Evaluated on every onCreate, so a recreated fragment picks up the current gender match.
        isFeatureEnabled = UserAccountManager.getInstance().isGenderMatched();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend_friend_list, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so mentions are tracked only while visible;
        // loadAtMessage syncs the header at once instead of waiting for the next message event.
        if (isFeatureEnabled) {
            IMMessageDao.addListener(this);
            loadAtMessage();
        }
        // Banner scrolling is paused in onPause and stopped in onDestroyView.
        if (bannerView != null) {
            bannerView.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFeatureEnabled) {
            IMMessageDao.removeListener(this);
        }
        if (bannerView != null) {
            bannerView.pauseAutoScroll();
        }
    }

    /**
     * 显示新内容提示框.
     */
    public void showNewContentTips(int count) {
        // Views are null before onCreateView, and getResources and getString need an attached
        // host, so the tip is skipped otherwise.
        if (newContentTipsLayout == null || newContentTipsText == null || getActivity() == null) {
            return;
        }

        // The tip slides by its own height, so it starts fully above its resting place.
        int distance = (int) getResources().getDimension(R.dimen.ll_bookshelf_new_content_tips_height);
        newContentTipsLayout.setVisibility(View.VISIBLE);
        // A count of zero or less shows the no-new-content string instead of the formatted count.
        if (count > 0) {
            newContentTipsText.setText(getString(R.string.tip_recommend_friend_load_format, count));
        } else {
            newContentTipsText.setText(getString(R.string.tip_recommend_friend_load_none));
        }

        // Both animators start together, but out waits 2200 ms: the text slides in over 0 to 400
        // ms, rests until 2200 ms, and slides back up until 2600 ms, when the listener hides the
        // layout.
        ObjectAnimator in = ObjectAnimator.ofFloat(newContentTipsText, "translationY", -distance, 0);
        in.setDuration(400);

        ObjectAnimator out = ObjectAnimator.ofFloat(newContentTipsText, "translationY", 0, -distance);
        out.setStartDelay(2200);
        out.setDuration(400);

        AnimatorSet s = new AnimatorSet();
        s.playTogether(in, out);
        s.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                newContentTipsLayout.setVisibility(View.GONE);
            }
        });
        s.start();
    }

    /**
     * The adapter is attached before initData fills the list. The mention header is inflated here
     * but added to the list only by loadAtMessage.
     */
    public void initViews(View v) {
        loadingStatusView = v.findViewById(R.id.loading_status_view);
        refreshLayout = v.findViewById(R.id.refresh_layout);
        recyclerView = refreshLayout.getRecyclerView();
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        adapter = new DynamicAdapter(activity);
        adapter.setItemClickListener(this);
        // Registers for onConcernChanged; onDestroyView clears this listener again.
        RecommendFriendDao.getInstance().setListener(this);
        refreshLayout.setAdapter(adapter);
        newContentTipsLayout = v.findViewById(R.id.ll_new_content_tips);
        newContentTipsText = v.findViewById(R.id.tv_new_content_tips);
        // At消息头部
        atHeaderView = View.inflate(getActivity(), R.layout.headerview_dynamic_at, null);
        atHeaderLayout = atHeaderView.findViewById(R.id.rl_dynamic_at);
        atHeaderLayout.setOnClickListener(this);
        atAvatarView = atHeaderView.findViewById(R.id.iv_avatar);
        atNicknameView = atHeaderView.findViewById(R.id.tv_nickname);
        atUnreadCountView = atHeaderView.findViewById(R.id.tv_unread_count);

        // load头部Banner
        initBanner();

        // Runs last because loadDynamicData draws through adapter and refreshLayout, which must
        // already exist.
        initData();
    }

    /**
     * The banner is added as a list header here, before any mention header that loadAtMessage adds
     * later.
     */
    private void initBanner() {
        bannerView = new FriendListBannerView(activity);
        bannerPresenter = new BannerPresenterImpl(activity, bannerView);
        bannerView.bindPresenter(bannerPresenter);
        refreshLayout.addHeaderView(bannerView);
    }

    /**
     * Resets the first-load flag and reads the location sent with each request and the user id
     * used by onItemClick. It then registers for onChanged and trims old cache rows before
     * loading.
     */
    public void initData() {
        isInitData = true;
        location = AppConfigStore.getInstance().getLocationInfo();
        currentUserId = UserDataStore.getInstance().getUserInfor().userId;
        dynamicCacheManager = RecommendFriendDao.getInstance();
        dynamicCacheManager.addObserver(this);
        dynamicCacheManager.trimOld();
        loadDynamicData();
    }

    /**
     * Cached rows are appended to dynamicList and drawn at once; the server is then asked for the
     * newest page, or, when offline, nothing is requested.
     */
    public void loadDynamicData() {
        List<RecommendFriendEntity> caches = dynamicCacheManager.getRecommendFriends(pageSize);

        if (caches != null) {
            for (int i = 0; i < caches.size(); i++) {
                RecommendFriendEntity entity = caches.get(i);
                DynamicData data = JsonUtils.parseObject(entity.data, DynamicData.class);
                dynamicList.add(data);
            }
        }

        prependInitialData();

        // 无网络情况下，Loading车轮最少转动5s
        showLoading();
        // Offline, the spinner stays for 5 seconds and then a toast appears; no request is made,
        // so only a later pull-to-refresh loads from the server.
        if (!DeviceUtils4.isNetworkAvailable(ZaldeToApplication.getContext())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    ToastUtils.showToast(activity, HttpBaseFailedResult.FAILED_REASON_NETWORK_UNAVAILABLE);
                }
            }, 5000);
        } else {
            loadLatestPage();
        }
    }

    /**
     * The passed-in item is inserted only when the cache already gave rows; with an empty cache
     * nothing is inserted or drawn here.
     */
    public void prependInitialData() {
        if (dynamicList != null && dynamicList.size() > 0) {
            if (dynamicData != null) {
                dynamicList.add(0, dynamicData);
            }
            adapter.setData(dynamicList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the listId of the newest cached main row and of the newest online row. Both stay null
     * on an empty cache, so the server gets no bounds.
     */
    private void loadLatestPage() {
        String oldStartId = null;
        String newStartId = null;
        RecommendFriendEntity oldStart = dynamicCacheManager.findLatestMain();
        if (oldStart != null) {
            DynamicData oldStartData = JsonUtils.parseObject(oldStart.data, DynamicData.class);
            if (oldStartData != null) {
                oldStartId = oldStartData.listId;
            }
        }
        RecommendFriendEntity newStart = dynamicCacheManager.findOnlineLatest();
        if (newStart != null) {
            DynamicData newStartData = JsonUtils.parseObject(newStart.data, DynamicData.class);
            if (newStartData != null) {
                newStartId = newStartData.listId;
            }
        }
        // The newest main listId is sent as endId and the newest online listId as onlineStartId,
        // with no startId.
        requestDiaryList(true, null, oldStartId, newStartId, null);
    }

    /**
     * startId is the listId of the last main item in dynamicList, found by scanning from the end;
     * oldestId is the id of the last item of any type. nextId is the listId of the cached main row
     * the dao finds before oldestId. oldestId is later passed to replaceGapWith and findOlderThan.
     */
    private void loadOlderPage() {
        String startId = null;
        String oldestId = null;
        if (dynamicList != null && !dynamicList.isEmpty()) {
            for (int i = dynamicList.size() - 1; i >= 0; i--) {
                DynamicData dynamicData = dynamicList.get(i);
                if (dynamicData.listType.equals("main")) {
                    startId = dynamicList.get(i).listId;
                    break;
                }
            }
            oldestId = dynamicList.get(dynamicList.size() - 1).id;
        }
        String nextId = null;
        RecommendFriendEntity next = dynamicCacheManager.findPreviousMain(oldestId);
        if (next != null) {
            DynamicData nextData = JsonUtils.parseObject(next.data, DynamicData.class);
            if (nextData != null) {
                nextId = nextData.listId;
            }
        }
        requestDiaryList(false, startId, nextId, null, oldestId);
    }

    /**
     * A refresh always goes to the network; load-more first tries the cache and falls back to the
     * network.
     */
    public void loadPage(final boolean refresh) {
        boolean hasLocal = false;
        if (!refresh) {
            if (dynamicList == null || dynamicList.isEmpty()) {
                return;
            } else {
                DynamicData lastData = dynamicList.get(dynamicList.size() - 1);
                // Trailing intro items are skipped to find the last real post. Example: [main A,
                // intro B, intro C] walks back from C to B to A, so lastData is A. If every item
                // is intro, lastData stays the last intro.
                if ("intro".equals(lastData.listType)) {
                    for (int i = dynamicList.size() - 1; i >= 0; i--) {

                        DynamicData dynamicData = dynamicList.get(i);
                        if ("intro".equals(dynamicData.listType)) {

                        } else {
                            lastData = dynamicData;
                            break;
                        }
                    }
                }
                RecommendFriendEntity last = null;
                // 数据库中必须存在这条动态，并且这条动态后面没有gap
                if (!refresh && (last = dynamicCacheManager.findByDynamicId(lastData.id)) != null && last.id > 1 && !last.hasGap) {
                    hasLocal = true;
                }
                if (hasLocal) {
                    List<RecommendFriendEntity> caches = dynamicCacheManager.findOlderThan(pageSize, lastData.id);
                    if (caches != null && !caches.isEmpty()) {
                        final int oldSize = dynamicList.size();
                        for (int i = 0; i < caches.size(); i++) {
                            DynamicData data = JsonUtils.parseObject(caches.get(i).data, DynamicData.class);
                            dynamicList.add(data);
                        }
                        // 上拉加载更多没有获取到新数据，当前请求的数据没有更多了。
                        final boolean noMoreData = oldSize >= dynamicList.size() ? true : false;

                        // The cached rows are already in dynamicList but are drawn 500 ms later,
                        // together with finishing the footer.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(dynamicList);
                                adapter.notifyDataSetChanged();
                                refreshLayout.finishLoadMore(true, noMoreData);
                            }
                        }, 500);

                        hasLocal = true;
                    } else {
                        // No cached rows older than the last post: fall through to the network.
                        hasLocal = false;
                    }
                }
            }
        }
        // 刷新或更多操作,没有本地数据时直接加载网络数据
        if (!hasLocal) {
            // Offline, the refresh or footer is finished after 5 seconds with no request;
            // load-more is finished as failed.
            if (!DeviceUtils4.isNetworkAvailable(ZaldeToApplication.getContext())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore(false, false);
                        }
                        ToastUtils.showToast(activity, HttpBaseFailedResult.FAILED_REASON_NETWORK_UNAVAILABLE);
                    }
                }, 5000);
            } else {
                if (refresh) {
                    loadLatestPage();
                } else {
                    loadOlderPage();
                }
            }
        }
    }

    /**
     * Request type is 0 for refresh and 1 for load-more, and 2 on the first load, overriding both.
     * Example: the first call from loadLatestPage has isRefresh and isInitData both true, so type
     * is 2. Empty ids are left unset, startId is also sent as betterStartId, and x and y carry
     * longitude and latitude.
     */
    public void requestDiaryList(final boolean isRefresh, @Nullable String startId, String endId, String onlineStartId, final String oldestId) {
        QueryDiaryListParam param = new QueryDiaryListParam();
        param.type = isRefresh ? 0 : 1;
        param.type = isInitData ? 2 : param.type;
        param.pageSize = pageSize;
        if (!TextUtils.isEmpty(startId)) {
            param.startId = startId;
        }
        if (!TextUtils.isEmpty(endId)) {
            param.endId = endId;
        }
        if (!TextUtils.isEmpty(onlineStartId)) {
            param.onlineStartId = onlineStartId;
        }
        if (location != null) {
            param.x = location.getLongitude();
            param.y = location.getLatitude();
        }

        if (!TextUtils.isEmpty(startId)) {
            param.betterStartId = startId;
        }

        DynamicApi.queryDiaryList(new HttpResponseListener<QueryDiaryListResult>(QueryDiaryListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleResult((QueryDiaryListResult) result);
            }

            public void handleResult(QueryDiaryListResult result) {
                try {
                    // A null result or dataJson skips all handling below, so the refresh, footer
                    // and first-load flag are left as they were.
                    if (null != result && null != result.dataJson) {
                        DebugLog.info("RecommendFriendListFragment", "result: " + result.toString() + ",mIsInitData:" + isInitData);
                        List<DynamicData> datas = result.createDynamicList();
                        List<RecommendFriendEntity> caches;
                        for (DynamicData data : datas) {
                            DebugLog.debug("RecommendFriendListFragment", "getRecommendFriendFromNetWork data = " + JsonUtils.toJsonString(data));
                        }

                        if (datas == null) {
                            datas = new ArrayList<>();
                        }
                        datas = assignDisplayTypes(datas);

                        // Starts as the response size; the refresh path overwrites it with the
                        // number of rows the dao returned.
                        int newCount = datas.size();
                        // Captured because isInitData is cleared right away, yet the first-load
                        // steps below still need it.
                        boolean initData = isInitData;
                        isInitData = false;
                        caches = new ArrayList<>();
                        for (int i = 0; i < datas.size(); i++) {
                            // Only the last entry gets the gap flag, and only when the server
                            // reports a gap. Example: 20 items with a gap gives entries 0 to 18
                            // false and entry 19 true, so loadPage will not read cached rows past
                            // entry 19.
                            if (i == (datas.size() - 1) && result.hasGap()) {
                                caches.add(buildCacheEntry(datas.get(i), true));
                            } else {
                                caches.add(buildCacheEntry(datas.get(i), false));
                            }
                        }

                        if (isRefresh) {
                            // The dao's returned rows, not caches, are what gets prepended to the
                            // list below.
                            List<RecommendFriendEntity> insertResult = dynamicCacheManager.insertRecommendFriends(caches);
                            DebugLog.info("RecommendFriendListFragment", "下拉插入成功条数：" + (insertResult == null ? "null" : insertResult.size()) + "" + (caches == null ? "null"
                                    : caches.size()));
                            // On a gap the shown list is dropped, since the new page does not
                            // connect to it; otherwise counts from the response are copied onto
                            // matching items already shown.
                            if (result.hasGap()) {
                                dynamicList.clear();
                            } else {
                                dedupAndCopyCounts(caches);
                            }

                            List<DynamicData> dataList = new ArrayList<>();
                            if (insertResult != null) {
                                for (int i = 0; i < insertResult.size(); i++) {
                                    DynamicData data = JsonUtils.parseObject(insertResult.get(i).data, DynamicData.class);
                                    dataList.add(data);
                                }
                            }
                            dynamicList.addAll(0, dataList);

                            // 下拉刷新， 即 refresh 为 true，那么加载状态为成功，并且刷新成功。
                            refreshLayout.finishRefresh();

                            // The tip reports how many rows the dao returned, not how many the
                            // server sent.
                            newCount = dataList.size();
                        } else {
                            // 加载更多数据成功后
                            List<DynamicData> dataList = new ArrayList<>();
                            boolean success = false;
                            boolean noMoreData = false;
                            if (datas.size() >= 0) {
                                List<RecommendFriendEntity> insertResult;
                                // A non-empty page replaces the cache gap after oldestId; an empty
                                // page writes nothing.
                                if (datas.size() > 0) {
                                    insertResult = dynamicCacheManager.replaceGapWith(caches, oldestId);
                                    DebugLog.info("RecommendFriendListFragment", "上滑插入成功条数：" + (insertResult == null ? "null" : insertResult.size()) + "" + (caches == null ? "null" : caches.size()));
                                    dedupAndCopyCounts(caches);
                                } else {
                                    DebugLog.info("RecommendFriendListFragment", "上滑返回数据为空，size = 0");
                                    insertResult = null;
                                }

                                // Without a gap, only what findOlderThan returns is appended. A
                                // null result leaves success false; an empty result finishes with
                                // no more data.
                                if (!result.hasGap()) {
                                    // 没有gap时，从数据库里再取一页老数据
                                    List<RecommendFriendEntity> freshCaches = dynamicCacheManager.findOlderThan(pageSize, oldestId);

                                    if (freshCaches != null && !freshCaches.isEmpty()) {
                                        for (int k = 0; k < freshCaches.size(); k++) {
                                            dynamicList.add(JsonUtils.parseObject(freshCaches.get(k).data, DynamicData.class));
                                        }
                                        success = true;
                                    } else if (freshCaches != null) {
                                        success = true;
                                        noMoreData = true;
                                    }
                                } else {
                                    // With a gap, the dao's returned rows are appended directly; a
                                    // null insert result leaves success false.
                                    if (result.hasGap() && insertResult != null) {
                                        for (int i = 0; i < insertResult.size(); i++) {
                                            DynamicData data = JsonUtils.parseObject(insertResult.get(i).data, DynamicData.class);
                                            dataList.add(data);
                                        }
                                        dynamicList.addAll(dataList);
                                        success = true;
                                    }
                                }
                            } else {
                                success = true;
                                noMoreData = true;
                            }

                            refreshLayout.finishLoadMore(success, noMoreData);
                        }

                        adapter.setData(dynamicList);
                        adapter.notifyDataSetChanged();

                        // 新内容提示
                        if (!initData && isRefresh) {
                            // 第一次进来不需要展示。下拉刷新展示
                            showNewContentTips(newCount);
                        }
                        if (initData && isRefresh) {
                            hideLoading();
                        }

                        // 数据为空显示空视图
                        if (dynamicList == null || dynamicList.size() == 0) {
                            //LoadingStatusView 添加空布局
                            showEmptyView();
                        }
                        // 需要定位到指定动态
                        if (initData) {
                            scrollToAnchor();
                        }
                    }
                } catch (final Exception e) {
                    DebugLog.info("RecommendFriendListFragment", "exception: " + e.toString());
                }

            }

            // Keeps the first entry for each qid, so qidList and unique share indexes. Each shown
            // item whose qid matches takes that entry's book, voice and photo counts. Example:
            // cache qids [u1, u2, u1] give qidList [u1, u2], and a shown u1 item takes the counts
            // of the first u1 entry.
            private void dedupAndCopyCounts(List<RecommendFriendEntity> caches) {
                final List<String> qidList = new ArrayList<>();
                final List<RecommendFriendEntity> unique = new ArrayList<>();
                for (int i = 0; i < caches.size(); i++) {
                    RecommendFriendEntity entity = caches.get(i);
                    if (!qidList.contains(entity.dynamicQid)) {
                        qidList.add(entity.dynamicQid);
                        unique.add(entity);
                    }
                }
                for (int i = 0; i < dynamicList.size(); i++) {
                    int index = qidList.indexOf(dynamicList.get(i).qid);
                    if (index >= 0) {
                        dynamicList.get(i).bookCount = unique.get(index).bookCount;
                        dynamicList.get(i).voiceCount = unique.get(index).voiceCount;
                        dynamicList.get(i).photoCount = unique.get(index).photoCount;
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                try {
                    DebugLog.info("RecommendFriendListFragment", "result: " + result.toString());
                    ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());

                    boolean initData = isInitData;
                    isInitData = false;
                    if (initData && isRefresh) {
                        hideLoading();
                    }
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore(false, false);
                    }

                    if (dynamicList == null || dynamicList.size() == 0) {
                        //LoadingStatusView 添加错误状态布局
                        showNetworkError();
                    }
                } catch (final Exception e) {
                    DebugLog.info("RecommendFriendListFragment", "exception: " + e.toString());
                }
            }
        }), activity, param, false, false);
    }

    /**
     * Stores the whole item as JSON plus the fields the dao queries by; userId comes from
     * UserAccountManager and createTime is the current time.
     */
    private RecommendFriendEntity buildCacheEntry(DynamicData data, boolean hasGap) {
        RecommendFriendEntity entity = new RecommendFriendEntity();
        entity.data = JsonUtils.toJsonString(data);
        entity.userId = UserAccountManager.getInstance().getUserId();
        entity.listType = data.listType;
        entity.listId = data.listId;
        entity.hasGap = hasGap;
        entity.createTime = System.currentTimeMillis();
        entity.dynamicId = data.id;
        entity.dynamicQid = data.qid;
        entity.photoCount = data.photoCount;
        entity.voiceCount = data.voiceCount;
        entity.bookCount = data.bookCount;
        return entity;
    }

    /**
     * Index 0 is never scrolled to, and a missing id leaves i equal to the size, so neither case
     * scrolls. An anchor is cleared only after a scroll, so a missed anchor is tried again on the
     * next first load. The qid anchor is checked after the id anchor, so when both match the
     * second scroll wins.
     */
    private void scrollToAnchor() {
        if (!TextUtils.isEmpty(dynamicId)) {
            int i = 0;
            for (; i < dynamicList.size(); i++) {
                DynamicData data = dynamicList.get(i);
                if (dynamicId.equals(data.id)) {
                    break;
                }
            }

            if (i > 0 && i < dynamicList.size()) {
                recyclerView.smoothScrollToPosition(i);
                dynamicId = "";
            }
        }

        if (!TextUtils.isEmpty(dynamicQid)) {
            int i = 0;
            for (; i < dynamicList.size(); i++) {
                DynamicData data = dynamicList.get(i);
                if (dynamicQid.equals(data.qid)) {
                    break;
                }
            }
            if (i > 0 && i < dynamicList.size()) {
                recyclerView.smoothScrollToPosition(i);
                dynamicQid = "";
            }

            return;
        }
    }

    /**
     * A pull-to-refresh also reloads the banner.
     */
    @Override
    public void onRefresh() {
        loadPage(true);
        bannerPresenter.reload();
    }

    @Override
    public void onLoadMore() {
        loadPage(false);
    }

    /**
     * Uses the refresh layout's own spinner and hides the status view, so cached rows stay visible
     * while loading.
     */
    public void showLoading() {
        refreshLayout.setRefreshing(true);
        if (loadingStatusView != null) {
            loadingStatusView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        refreshLayout.setRefreshing(false);
        if (loadingStatusView != null) {
            loadingStatusView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * The reload sets isInitData so the next response is handled as a first load again.
     */
    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    isInitData = true;
                    loadDynamicData();
                }
            });
        }
    }

    /**
     * Null or empty input returns a new empty list, so callers always get a non-null list.
     */
    public List<DynamicData> assignDisplayTypes(List<DynamicData> dataList) {
        if (dataList == null || dataList.size() == 0) {
            dataList = new ArrayList<>();
            return dataList;
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                assignDisplayType(dataList.get(i));
            }
            return dataList;
        }
    }

    /**
     * Intro items show as recommended people, and items without resources as text only. Type 1
     * picks one photo or several photos by resource count. Other types go by the first resource's
     * time: 30 gives ONE_VOICE, 29 gives ONE_VOICE_MORE.
     */
    private void assignDisplayType(DynamicData data) {
        if ("intro".equals(data.listType)) {
            data.displayType = DynamicData.DISPLAY_TYPE_RECOMMEND_PEOPLE;
        } else {
            // 没有资源
            if (data.resourceList == null || data.resourceList.size() == 0) {
                data.displayType = DynamicData.DISPLAY_TYPE_RECOMMEND_WORDS_ONLY;
            } else {
                if (data.type == 1) {
                    if (data.resourceList.size() == 1) {
                        data.displayType = DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_PHOTO;
                    } else {
                        data.displayType = DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_PHOTO_MORE;
                    }
                } else {
                    // 按第一个资源的时长区分展示类型
                    if (data.resourceList.get(0).time >= 30) {
                        data.displayType = DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_VOICE;
                    } else {
                        data.displayType = DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_VOICE_MORE;
                    }
                }
            }
        }
    }

    /**
     * The user's own post opens the personal space; any other opens that user's space with request
     * code 200 and reports click statistics.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (dynamicList != null && dynamicList.size() >= position) {
            DynamicData data = dynamicList.get(position);
            if (data.qid != null && data.qid.equals(currentUserId)) {
                ActivityUtils.startActivity(activity, PersonalSpaceActivity.class);
            } else {
                UserSpaceActivity.startForResult(activity, position, data, 200);
                if (isFeatureEnabled) {
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "roseclick4");
                }
                StatReporter.reportEventPair(getActivity(), "Click", "name", "nearbyClick2");
            }
        }
    }

    /**
     * Clicking the mention header opens a chat of type 4, only while a mention body is held.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_dynamic_at) {
            if (dynamicAtMessageBody != null) {
                ChatActivity.startChatWithType(getActivity(), dynamicAtMessageBody.chatId, dynamicAtMessageBody.from, 4);
                StatReporter.reportEventPair(activity, "Click", "name", "dynamicAt6");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dynamicCacheManager != null) {
            // The dao is the app-wide singleton, so its database stays open; only this observer goes.
            dynamicCacheManager.removeObserver(this);
        }

        // 清除 Banner control
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }

        // Clears the concern listener set in initViews.
        RecommendFriendDao.getInstance().setListener(null);
    }

    /**
     * Every item with the same qid is updated, since one user may have several posts in the list.
     * The redraw is posted to the handler, and the dao write runs on QueueThreadPool, skipped if
     * the activity is gone.
     */
    @Override
    public void onConcernChanged(final DynamicData data, final boolean isFollow) {
        for (int i = 0; i < dynamicList.size(); i++) {
            if (dynamicList.get(i).qid != null && data.qid != null && dynamicList.get(i).qid.equals(data.qid)) {
                dynamicList.get(i).isFollow = isFollow;
            }
        }
        adapter.setData(dynamicList);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtils.isActivityGone(getActivity())) dynamicCacheManager.updateConcernStatus(data, isFollow);
            }
        });
    }

    /**
     * Any session change reloads the latest mention and its unread count.
     */
    @Override
    public void onMessageChanged(String sessionId) {
        loadAtMessage();
    }

    /**
     * The callback's view work is posted to the handler. The header is added only if it is not
     * already present, and it is removed when there is no mention message.
     */
    private void loadAtMessage() {
        DynamicAtUtils.loadLatestAtMessage(new DynamicAtUtils.Callback() {
            @Override
            public void onResult(final IMMessage atMessage, final int unreadCount) {
                if (!ActivityUtils.isActivityGone(getActivity())) {
                    if (refreshLayout == null || atHeaderView == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (atMessage != null && atMessage.msgBody != null) {
                                // The message body is cast to the mention type that bindDynamicAt
                                // and onClick use.
                                dynamicAtMessageBody = (DynamicAtMessageBody) atMessage.msgBody;
                                if (!refreshLayout.getRecyclerView().containsHeaderView(atHeaderView)) {
                                    refreshLayout.addHeaderView(atHeaderView);
                                    adapter.notifyDataSetChanged();
                                }

                                DynamicAtUtils.bindDynamicAt(getActivity(), atAvatarView, atNicknameView, dynamicAtMessageBody);
                                atUnreadCountView.setText(ChatHelper.formatUnreadCount(unreadCount));
                            } else {
                                dynamicAtMessageBody = null;
                                if (refreshLayout.getRecyclerView().containsHeaderView(atHeaderView)) {
                                    refreshLayout.getRecyclerView().removeHeaderView(atHeaderView);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * An item matches only when both its qid and id equal the changed post's; only like state and
     * like count are copied, and the redraw is posted to the handler.
     */
    @Override
    public void onChanged(DynamicData data) {
        for (int i = 0; i < dynamicList.size(); i++) {
            DynamicData d = dynamicList.get(i);
            if (d.qid != null && data.qid != null && d.qid.equals(data.qid) && d.id.equals(data.id)) {
                d.isLike = data.isLike;
                d.likeCount = data.likeCount;
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
