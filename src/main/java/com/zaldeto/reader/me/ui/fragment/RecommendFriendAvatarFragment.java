/*
 * Shows recommended users' avatars in a four-column grid and opens a user's space when an avatar
 * is tapped. refreshData takes the stored location, starts a fresh locating request and loads the
 * avatar list through SocialApi, sending the coordinates when a location is known. The needRefresh
 * flag decides whether a response is applied: results and errors only reach the grid or the status
 * view while it is true, and the first one that does clears it. Tapping reload on the error view
 * sets it again and repeats the load.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.recyclerview.GridSpacingItemDecoration;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.PhotoWallAdapter;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.LocationHelper;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.mapping.social.AvatarListParam;
import com.zaldeto.reader.me.mapping.social.AvatarListResult;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecommendFriendAvatarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecommendFriendAvatarFragment extends Fragment implements ItemClickListener {
    private static final String TAG = "RecommendFriendAvatarFragment";
    private RecyclerView recyclerView;
    private PhotoWallAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is updated in place and then
     * notifyDataSetChanged is called.
     */
    private ArrayList<AvatarListData> avatarList = new ArrayList<>();
    // 用于判断是否重新加载数据
    private boolean needRefresh = true;
    // 当前位置信息
    private LocationBean location;
    /**
     * Captured in onCreate and used for the grid, the adapter, requests and starting the user
     * space.
     */
    private Activity activity;
    private LoadingStatusView loadingView;

    public static RecommendFriendAvatarFragment newInstance() {
        return new RecommendFriendAvatarFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_friend_avatar_wall, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        loadingView = (LoadingStatusView) view.findViewById(R.id.loading_status_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Four columns; the spacing decoration below is built with the same count of 4 and a 16dp
        // gap.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DeviceUtils4.dipToPx(activity, 16), true));

        adapter = new PhotoWallAdapter(activity);
        adapter.setAvatars(avatarList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Setting the flag lets the next response be applied to the grid or the status view.
        needRefresh = true;
        // 获取位置
        location = AppConfigStore.getInstance().getLocationInfo();
        requestLocation();
        // Runs right after startLocating returns, so it sends the stored location unless the
        // callback has already fired.
        loadAvatars();
    }

    private void requestLocation() {
        LocationHelper helper = new LocationHelper();
        helper.startLocating(ZaldeToApplication.getContext(), new LocationHelper.Callback() {
            @Override public void onLocationStart() {

            }

            @Override public void onLocated(LocationBean bean) {
                // A fresh fix only replaces the field; it affects later loads, such as a reload
                // from the error view.
                location = bean;
            }

            @Override public void onLocationFailed() {

            }
        });
    }

    public void loadAvatars() {
        // The loading view is shown only for a load whose result will be applied.
        if (needRefresh) {
            showLoading();
        }
        AvatarListParam param = new AvatarListParam();
        // Without any location, x and y are left unset in the request.
        if (location != null) {
            param.x = location.getLongitude();
            param.y = location.getLatitude();
        }
        SocialApi.getAvatarList(new HttpResponseListener<AvatarListResult>(AvatarListResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override public void onSuccessResponse(Object object) {
                        handleResult((AvatarListResult) object);
                    }

                    public void handleResult(AvatarListResult result) {
                        try {
                            // A null result or payload goes through showAvatars(null), which shows
                            // the empty status while a refresh is pending.
                            if (result == null || result.dataJson == null) {
                                showAvatars(null);
                                return;
                            }
                            DebugLog.info(TAG, "result: " + result.toString());
                            List<AvatarListData> list = result.dataJson.list;
                            showAvatars(list);
                        } catch (Exception e) {
                            DebugLog.info(TAG, "exception: " + e.toString());
                        }
                    }

                    @Override public void onFailedResponse(HttpBaseFailedResult result) {
                        try {
                            DebugLog.info(TAG, "result: " + result.toString());
                            ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                            // The error view and its reload action appear only for a pending
                            // refresh; after that, failures just toast.
                            if (needRefresh) {
                                hideLoading();
                                showErrorView();
                                needRefresh = false;
                            }
                        } catch (Exception e) {
                            DebugLog.info(TAG, "exception: " + e.toString());
                        }
                    }
                }), activity, param);
    }

    public void showAvatars(List<AvatarListData> list) {
        // The loading view is hidden even when needRefresh is false and the list is ignored.
        hideLoading();
        // 根据刷新标志是否刷新数据
        if (needRefresh) {
            hideLoading();
            needRefresh = false;
            // A null or empty list shows the empty status but keeps whatever avatars are already
            // in the grid.
            if (list != null && list.size() > 0) {
                avatarList.clear();
                avatarList.addAll(list);
                adapter.setAvatars(avatarList);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyView();
            }
        }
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

    public void showErrorView() {
        if (loadingView != null) {
            loadingView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_click_page_for_reload));
            loadingView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                // Reload sets the flag again, so the next response is applied and a further
                // failure can show this view again.
                @Override public void onReLoad() {
                    // 点击重新加载时
                    needRefresh = true;
                    loadAvatars();
                }
            });
        }
    }

    @Override public void onItemClick(View childView, int position) {
        // Positions outside the list are ignored, e.g. size 8 and position 8 returns here.
        if (avatarList == null || avatarList.size() <= position || position < 0) {
            return;
        }
        AvatarListData friendData = avatarList.get(position);
        UserSpaceActivity.start(activity, friendData.qid);
    }

}
