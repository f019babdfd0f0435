/*
 * Shows a user's dynamics as a list in a RefreshLayout, paging by the createTime of the last item
 * received. It can also scroll once to a dynamic named by id. The flow matches the album screen:
 * refreshData shows a not-public notice or calls requestMoods, whose callback leads to
 * onMoodsLoaded or to a cached list. Each page passes through DynamicDisplayUtils.setDisplayTypes
 * before display. The server's total stops load-more once loadedCount reaches it. onDestroyView
 * resets the paging state so that a re-created view starts again from the first page.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.dynamic.DynamicAdapter;
import com.zaldeto.reader.me.helper.DynamicDisplayUtils;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetUserDynamicListParam;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;

import java.util.ArrayList;

/**
 * 个人信息界面：动态Fragment
 */
public class UserSpaceMoodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadMoreListener {
    private static final String TAG = "UserSpaceMoodFragment";
    private static final String KEY_QID = "qid";
    /**
     * Argument key for an optional dynamic id that the list scrolls to once, after data is first
     * shown.
     */
    private static final String KEY_DYNAMIC_ID = "dynamicId";

    private RefreshLayout refreshLayout;
    private LoadingStatusView loadingStatusView;

    private DynamicAdapter moodAdapter;
    /**
     * List shown by the adapter; the cache path replaces it, and it can become null when no cache
     * can be read.
     */
    private ArrayList<DynamicData> moods = new ArrayList<>();
    private Activity activity;

    private String qid;
    /**
     * Passed as the second argument of finishLoadMore; set true once loadedCount has reached
     * total.
     */
    private boolean noMoreData = false;
    private boolean isFirstPage = true;
    /**
     * Page size sent with every request.
     */
    private int pageSize = 10;
    /**
     * Item count the server reports in each successful response, compared with loadedCount during
     * load-more.
     */
    private int total = 0;
    /**
     * Size of moods after the last successful replace or append.
     */
    private int loadedCount = 0;
    /**
     * 0 asks for the first page.
     */
    private long lastCreateTime;   // 最后一条数据时间
    /**
     * Cursor the request in flight was sent with, put back into lastCreateTime when a load-more
     * fails.
     */
    private long previousCreateTime;
    /**
     * Scroll target read from the arguments and cleared by scrollToDynamic once it has been used.
     */
    private String dynamicId;
/**
 * Both values go into the fragment arguments, which the platform keeps when it re-creates the
 * fragment.
 */
public static UserSpaceMoodFragment newInstance(String qid, String dynamicId) {
    UserSpaceMoodFragment fragment = new UserSpaceMoodFragment();
    Bundle args = new Bundle();
    args.putString(KEY_QID, qid);
    args.putString(KEY_DYNAMIC_ID, dynamicId);
    fragment.setArguments(args);
    return fragment;
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args != null) {
                qid = getArguments().getString(KEY_QID);
                dynamicId = getArguments().getString(KEY_DYNAMIC_ID);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_space_mood, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        loadingStatusView = (LoadingStatusView) view.findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // This fragment handles both the pull-down refresh and the load-more gesture of the
        // layout.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        moodAdapter = new DynamicAdapter(getActivity());
        moodAdapter.setDisplayMode(DynamicAdapter.DynamicType.TYPE_TWO);
        refreshLayout.setAdapter(moodAdapter);
        // Each newly created view starts a load as soon as its widgets are bound.
        refreshData();
    }


    public void refreshData() {
        isFirstPage = true;

        UserInfor user = UserDataStore.getInstance().getUserInfor();
        int pageUserSex = ((UserSpaceActivity) getActivity()).getUserSex();

        // When both the signed-in user and the page owner are SEX_FEMALE, nothing is requested and
        // the not-public notice is shown.
        if (pageUserSex == user.sex && user.sex == UserInfor.SEX_FEMALE) {
            showNotPublic();
        } else {
            requestMoods();
        }
    }

    public void showNotPublic() {

        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.data_not_public));
        }
    }

    //    加载本地缓存的动态数据
    private ArrayList<DynamicData> loadLocalMoods() {
        String dynamicListString;

        try {
            // The cache path comes from the host and is keyed by qid; any read exception makes
            // this method return null.
            String dynamicListFile = ((UserSpaceActivity) activity).getDynamicCachePath(qid);
            byte[] dynamicListBytes = SdCardFileUtils.readSdFileBytes(dynamicListFile);
            dynamicListString = new String(dynamicListBytes);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "getUserDynamicListFromLocal failed");
            return null;
        }
        // The cached text, decoded with the default charset, is parsed as a JSON list of
        // DynamicData.
        return (ArrayList<DynamicData>)JsonUtils.parseList(dynamicListString,DynamicData.class);
    }

    /**
     * 获取动态请求
     */
    public void requestMoods() {
        // The full-screen loader appears only on a first load with an empty list, so a refresh
        // keeps the items visible.
        if (isFirstPage && (moods == null || moods.size() == 0)) {
            showLoading();
        }
        GetUserDynamicListParam param = new GetUserDynamicListParam();
        param.qid = qid;
        param.lastCreateTime = lastCreateTime;
        // The cursor is saved so that a failed load-more can restore it.
        previousCreateTime = lastCreateTime;
        param.pageSize = pageSize;
        DynamicApi.getUserDynamicList(new HttpResponseListener<DynamicListResult>(DynamicListResult.class, new HttpResponseListener.ResponseCallback<DynamicListResult>() {
            @Override
            public void onSuccessResponse(DynamicListResult result) {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                if (result != null) {
                    if(result.dataJson != null){
                        // total is stored before onMoodsLoaded runs, because its append branch
                        // compares it with loadedCount.
                        total = result.dataJson.total;
                        // The list returned by setDisplayTypes is the one displayed and later
                        // handed to the host for caching.
                        ArrayList<DynamicData> dynamicList = DynamicDisplayUtils.setDisplayTypes(result.dataJson.list);
                        onMoodsLoaded(dynamicList);

                    }

                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult reason) {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                ToastUtils.showToast(ZaldeToApplication.getInstance(), reason.getReason());
                if (isFirstPage || lastCreateTime == 0) {
                    if (isFirstPage) {
                        isFirstPage = false;
                        hideLoading();
                        // Only the very first failed load falls back to the cache, which replaces
                        // moods and may be null.
                        moods = loadLocalMoods();
                        if (moods != null && moods.size() > 0) {
                            // Cached items get their display types too, just as network pages do,
                            // and the scroll target can be used on cached data.
                            moods = DynamicDisplayUtils.setDisplayTypes(moods);
                            moodAdapter.setData(moods);
                            moodAdapter.notifyDataSetChanged();
                            scrollToDynamic();
                        } else {
                            showNetworkError();
                        }
                    } else {
                        // A failed refresh stops both indicators and keeps the current list.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true,false);
                    }
                } else {
                    //加载更多失败
                    if (lastCreateTime != 0) {
                        moodAdapter.notifyDataSetChanged();
                        //重置lastCreateTime
                        lastCreateTime = previousCreateTime;
                        noMoreData = false;
                        refreshLayout.finishLoadMore(false,noMoreData);
                    }
                }
            }
        }), getActivity(), param);
    }

    /**
     * 动态列表加载成功回调
     */
    public void onMoodsLoaded(ArrayList<DynamicData> dynamicList) {
        hideLoading();
        // Replace branch for a first load or a refresh, where lastCreateTime is 0; later pages
        // take the append branch.
        if (isFirstPage || lastCreateTime == 0) {
            if (dynamicList != null && dynamicList.size() > 0) {
                if (moods == null) {
                    moods = new ArrayList<DynamicData>();
                }
                // clear and addAll keep the instance the adapter already holds, and
                // scrollToDynamic runs after the new items are in place.
                moods.clear();
                moods.addAll(dynamicList);
                loadedCount = moods.size();
                moodAdapter.setData(moods);
                moodAdapter.notifyDataSetChanged();
                scrollToDynamic();
            } else {
                // An empty first load shows the empty state; an empty refresh keeps the old items.
                if (isFirstPage && (moods == null || moods.size() == 0)) {
                    showEmpty();
                }
            }

            // A first load has no refresh indicator to stop, while a refresh does; either way, the
            // received page is then cached by the host.
            if (isFirstPage) {
                isFirstPage = false;
            } else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true,false);
            }
            ((UserSpaceActivity) activity).cacheDynamicList(dynamicList);
        } else {
            //当lastCreateTime!=0获取不到数据说明到底了、
            if (lastCreateTime != 0) {
                // The check uses the count from before this page: with total 23 and pages of 10,
                // loadedCount goes 10, 20, then 23; the next load-more finds 23 >= 23, marks
                // noMoreData and does not append the page it received.
                if (loadedCount >= total) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true,noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true,noMoreData);
                    if (dynamicList != null) {
                        moods.addAll(dynamicList);
                    }
                    loadedCount = moods.size();
                    moodAdapter.setData(moods);
                    moodAdapter.notifyDataSetChanged();
                }
            }

        }
        // The cursor moves to the createTime of the last item only when the page is non-empty; an
        // empty page leaves it unchanged.
        previousCreateTime = lastCreateTime;
        if (dynamicList != null && dynamicList.size() > 0) {
            lastCreateTime = dynamicList.get(dynamicList.size() - 1).createTime;
        }
    }

    @Override
    public void onRefresh() {
        // A cursor of 0 makes the coming response replace the list; the host then reloads its
        // photo and voice lists and the user info.
        lastCreateTime = 0;
        requestMoods();

        ((UserSpaceActivity) activity).loadPhotoList();
        ((UserSpaceActivity) activity).loadVoiceList();

        ((UserSpaceActivity) activity).refreshUserInfo();
    }

    @Override
    public void onLoadMore() {
        // Load-more reuses the current cursor, so it asks for the page after the last item
        // received.
        requestMoods();
    }
    /**
     * 显示Loading界面
     */
    public void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    /**
     * 隐藏Loading界面
     */
    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    /**
     * 显示空白页面
     */
    public void showEmpty() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * 显示网络异常界面
     */
    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    // Reload makes the retry a first load from cursor 0, with the loader and the
                    // cache fallback.
                    isFirstPage = true;
                    lastCreateTime = 0;
                    requestMoods();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Resetting here makes the next onCreateView start from the first page with the
        // full-screen loader; dynamicId is left as it is, so a target already used is not scrolled
        // to again.
        isFirstPage = true;
        if (moods != null) {
            moods.clear();
        }
        loadedCount = 0;
        lastCreateTime = 0;
        previousCreateTime = 0;
        super.onDestroyView();
    }

    /**
     * Finds the first item whose id equals dynamicId and scrolls it to the top with offset 0, for
     * example index 3 gives scrollToPositionWithOffset(3, 0). dynamicId is then cleared whether or
     * not a match was found, so the scroll happens at most once. An empty list or an empty id
     * returns early and keeps the target for a later load.
     */
    private void scrollToDynamic() {
        if (moods == null || moods.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(dynamicId)) {
            return;
        }


        for (int i = 0; i < moods.size(); i++) {
            DynamicData moodData = moods.get(i);
            if (dynamicId.equals(moodData.id)) {
                refreshLayout.getRecyclerView().getLayoutManager().scrollToPositionWithOffset(i,0);
                break;
            }
        }

        dynamicId = null;
    }

}
