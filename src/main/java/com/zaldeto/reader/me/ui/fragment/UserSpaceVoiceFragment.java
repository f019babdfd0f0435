/*
 * Shows a paged list of voice items for the user space given by qid, in a pull-to-refresh list
 * that also reports load-more. loadData chooses between a not-public notice and requestVoiceList.
 * Each request sends the lastCreateTime cursor and pageSize, and onVoiceListLoaded either replaces
 * the list (first page or refresh) or appends to it (load-more), then moves the cursor to the last
 * item's createTime. The paging fields are shared with the response callbacks, and onDestroyView
 * resets them. A failed first load falls back to the list the host activity cached on disk.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zaldeto.reader.me.adapter.VoiceListAdapter;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.social.GetUserVoiceListParam;
import com.zaldeto.reader.me.mapping.social.GetVoiceListResult;
import com.zaldeto.reader.me.mapping.social.VoiceListData;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceVoiceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadMoreListener {

    private static final String TAG = "UserSpaceVoiceFragment";

    private static final String ARG_QID = "qid";

    private RefreshLayout refreshLayout;
    private LoadingStatusView loadingStatusView;

    private VoiceListAdapter adapter;
    /**
     * Backing list handed to the adapter. A failed first load swaps in the cached list, which may
     * be null, so later steps check it for null.
     */
    private ArrayList<VoiceListData> voiceList = new ArrayList<VoiceListData>();

    /**
     * Paging cursor. 0 asks for the newest page; otherwise it holds the createTime of the last
     * item received, e.g. 1500 after a page ending at 1500, and is sent with the next request.
     */
    private long lastCreateTime;
    private boolean noMoreData = false;
    /**
     * Cursor value sent with the latest request. A failed load-more puts it back into
     * lastCreateTime.
     */
    private long prevLastCreateTime;

    /**
     * Set to true by loadData, reload and onDestroyView, and cleared once the first response or
     * failure is handled. Refresh does not set it back, so a refresh is told apart from load-more
     * only by lastCreateTime being 0.
     */
    private boolean isFirstPage = true;

    private int pageSize = 10;
    /**
     * total comes from each server response; loadedCount is the size of voiceList after the last
     * replace or append.
     */
    private int total = 0;
    private int loadedCount = 0;

    private String qid;

    private Activity activity;

    public UserSpaceVoiceFragment() {

    }

    public static UserSpaceVoiceFragment newInstance(String qid) {
        UserSpaceVoiceFragment fragment = new UserSpaceVoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_QID, qid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so it can be cast to UserSpaceActivity later for cache reads and writes and for
        // refreshing the activity's other lists.
        activity = getActivity();
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args != null) {
                qid = args.getString(ARG_QID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_space_voice, container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化View.
     */
    public void initViews(View view) {
        loadingStatusView = (LoadingStatusView) view.findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        adapter = new VoiceListAdapter(getActivity());

        refreshLayout.setAdapter(adapter);

        // The first request starts as soon as the views exist, so the adapter and listeners must
        // be set before this call.
        loadData();
    }

    /**
     * 加载数据.
     */
    public void loadData() {
        // The notice replaces the request when the sex the host activity reports for this space
        // equals the signed-in user's sex and that sex is female.
        isFirstPage = true;
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        if (((UserSpaceActivity) getActivity()).getUserSex() == userInfor.sex && userInfor.sex == UserInfor.SEX_FEMALE) {
            showNotPublic();
        } else {
            requestVoiceList();
        }
    }

    /**
     * 显示不公开的页面.
     */
    public void showNotPublic() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.data_not_public));
        }
    }

    /**
     * 加载本地缓存的语音列表数据
     */
    public ArrayList<VoiceListData> loadLocalVoices() {
        String voiceStr;
        try {
            // The cache file is per qid, with its path coming from the host activity. Any read
            // failure returns null, which callers treat like an empty cache. The bytes are decoded
            // with the platform default charset.
            byte[] buffer = SdCardFileUtils.readSdFileBytes(((UserSpaceActivity) activity).getVoiceCachePath(qid));
            voiceStr = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "getUserVoiceListFromLocal failed");
            return null;
        }
        ArrayList<VoiceListData> listData = (ArrayList<VoiceListData>) JsonUtils.parseList(voiceStr, VoiceListData.class);
        return listData;
    }

    /**
     * 请求语音列表数据
     */
    public void requestVoiceList() {
        // The full-screen loading view is used only for a first load with nothing shown yet;
        // refresh and load-more rely on the refresh layout's indicators.
        if (isFirstPage && (voiceList == null || voiceList.size() == 0)) {
            showLoading();
        }

        GetUserVoiceListParam param = new GetUserVoiceListParam();
        param.qid = qid;
        param.lastCreateTime = lastCreateTime;
        // Remembers the cursor this request was sent with, so a failed load-more can put it back.
        prevLastCreateTime = lastCreateTime;
        param.pageSize = pageSize;

        SocialApi.getUserVoiceList(new HttpResponseListener<GetVoiceListResult>(GetVoiceListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                handleResult((GetVoiceListResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult httpBaseFailedResult) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                ToastUtils.showToast(ZaldeToApplication.getInstance(), httpBaseFailedResult.getReason());

                // Load-more failure. The cursor is restored and the footer is finished without the
                // end-of-data mark, so the user can try again.
                if (!isFirstPage && lastCreateTime != 0) {
                    if (lastCreateTime != 0) {
                        adapter.notifyDataSetChanged();
                        lastCreateTime = prevLastCreateTime;
                        noMoreData = false;
                        refreshLayout.finishLoadMore(false, noMoreData);
                    }
                } else if (isFirstPage) {
                    isFirstPage = false;
                    hideLoading();
                    // 加载本地缓存数据，如果没有任何缓存数据就显示网络异常
                    voiceList = loadLocalVoices();
                    if (voiceList != null && voiceList.size() > 0) {
                        adapter.setVoiceList(voiceList);
                        adapter.notifyDataSetChanged();
                    } else {
                        showNetworkError();
                    }
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore(true, false);
                }
            }

            public void handleResult(GetVoiceListResult response) {
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                // A null response or payload returns at once and leaves the list and paging state
                // untouched.
                if (response == null || response.dataJson == null) {
                    return;
                }

                total = response.dataJson.total;
                onVoiceListLoaded(response.dataJson.list);
            }
        }), getActivity(), param);
    }

    /**
     * 语音列表加载完成
     *
     * @param list 语音列表
     */
    public void onVoiceListLoaded(List<VoiceListData> list) {
        hideLoading();

        // Load-more branch. Once loadedCount has reached total, e.g. 20 of 20, the footer is
        // marked as having no more data and this page is not appended. Otherwise the page is
        // appended and loadedCount becomes the new list size.
        if (!isFirstPage && lastCreateTime != 0) {
            if (lastCreateTime != 0) {
                if (loadedCount >= total) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    if (list != null) {
                        voiceList.addAll(list);
                    }
                    loadedCount = voiceList.size();
                    adapter.setVoiceList(voiceList);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // First-page or refresh branch. A non-empty page replaces the whole list. The empty
            // notice appears only for an empty first load with nothing already listed.
            if (list != null && list.size() > 0) {
                if (voiceList == null) {
                    voiceList = new ArrayList<VoiceListData>();
                }
                voiceList.clear();
                voiceList.addAll(list);
                loadedCount = voiceList.size();
                adapter.setVoiceList(voiceList);
                adapter.notifyDataSetChanged();
            } else if (!isFirstPage || (voiceList != null && voiceList.size() != 0)) {

            } else {
                showEmpty();
            }

            // After a refresh, as opposed to the first load, the pull indicator and footer must be
            // finished here.
            if (isFirstPage) {
                isFirstPage = false;
            } else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true, false);
            }
            ((UserSpaceActivity) activity).cacheVoiceList(list);
        }

        // The cursor moves only when items arrived, so an empty page keeps the old cursor.
        prevLastCreateTime = lastCreateTime;
        if (list != null && list.size() > 0) {
            lastCreateTime = list.get(list.size() - 1).createTime;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor sends the response into the replace branch. The host activity's
        // other lists and the user info are refreshed at the same time.
        lastCreateTime = 0;
        requestVoiceList();
        ((UserSpaceActivity) activity).loadDynamicList();
        ((UserSpaceActivity) activity).loadPhotoList();
        ((UserSpaceActivity) activity).refreshUserInfo();
    }

    @Override
    public void onLoadMore() {
        requestVoiceList();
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
            // Reload starts over as a first load from cursor 0, so a failure tries the disk cache
            // again.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {

                @Override
                public void onReLoad() {
                    isFirstPage = true;
                    lastCreateTime = 0;
                    requestVoiceList();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Paging state is reset because the next onCreateView calls loadData again with a new
        // adapter.
        isFirstPage = true;
        if (voiceList != null) {
            voiceList.clear();
        }
        loadedCount = 0;
        lastCreateTime = 0;
        prevLastCreateTime = 0;
        super.onDestroyView();
    }
}
