/*
 * Shows a user's posts in a RefreshLayout, 15 per page, paging by the createTime of the last post
 * received. Unlike the album and dynamic screens, it has no privacy check and no local cache, so a
 * failed first load goes straight to a reload prompt. Each request captures its own cursor in
 * requestCreateTime so that a failed load-more can restore it. Both callbacks wrap their work in
 * try/catch and only log exceptions. Pull-to-refresh also asks the host UserSpaceActivity to
 * reload its dynamic and photo lists and the user info.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.post.adapter.PostAdapter;
import com.zaldeto.reader.me.mapping.post.PersonPost;
import com.zaldeto.reader.me.mapping.post.PersonPostListParam;
import com.zaldeto.reader.me.mapping.post.PersonPostListResult;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息界面：帖子Fragment
 */

public class UserSpacePostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadMoreListener {

    private static final String TAG = "UserSpacePostFragment";
    /**
     * Argument key that newInstance writes and onCreate reads back.
     */
    private static final String KEY_QID = "qid";
    private RefreshLayout refreshLayout;
    private LoadingStatusView loadingStatusView;
    private PostAdapter postAdapter;
    /**
     * Never reassigned in this class, so the fragment and the adapter keep working on this same
     * instance.
     */
    private ArrayList<PersonPost> posts = new ArrayList<PersonPost>();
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
    private int pageSize = 15;
    /**
     * Post count the server reports, compared with loadedCount when deciding whether to append.
     */
    private int total = 0;
    /**
     * Size of posts after the last successful replace or append.
     */
    private int loadedCount = 0;
    private long lastCreateTime;   // 最后一条数据时间
    /**
     * Value of the cursor before its last advance; reset in onDestroyView.
     */
    private long previousCreateTime;
    private Activity activity;

    /**
     * The qid goes into the fragment arguments, which the platform keeps when it re-creates the
     * fragment.
     */
    public static UserSpacePostFragment newInstance(String qid) {
        UserSpacePostFragment fragment = new UserSpacePostFragment();
        Bundle args = new Bundle();
        args.putString(KEY_QID, qid);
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
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_space_post, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        loadingStatusView = (LoadingStatusView) view.findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // This fragment handles both the pull-down refresh and the load-more gesture.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        postAdapter = new PostAdapter(getActivity());
        refreshLayout.setAdapter(postAdapter);


        // Each newly created view starts a load as soon as its widgets are bound.
        refreshData();
    }

    /**
     * Marks the coming response as a first load, which selects the full-screen loading, empty and
     * error states.
     */
    public void refreshData() {
        isFirstPage = true;
        requestPosts();
    }

    /**
     * 获取帖子列表请求
     */
    public void requestPosts() {
        // The full-screen loader appears only when no posts are shown yet.
        if (isFirstPage && (posts == null || posts.size() == 0)) {
            showLoading();
        }
        PersonPostListParam param = new PersonPostListParam();
        param.qid = qid;
        param.lastCreateTime = lastCreateTime;
        // Final copy of the cursor this request was sent with; the failure callback restores
        // exactly this value.
        final long requestCreateTime = lastCreateTime;
        param.pageSize = pageSize;
        DebugLog.debug(TAG, " lastCreateTime = " + lastCreateTime);
        SocialApi.getPersonPostList(new HttpResponseListener<PersonPostListResult>(PersonPostListResult.class, new HttpResponseListener.ResponseCallback<PersonPostListResult>() {
            @Override
            public void onSuccessResponse(PersonPostListResult result) {
                // An exception thrown while handling the response is only logged, leaving the
                // screen as it was.
                try {
                    if (result != null && result.dataJson != null) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        // total is stored before onPostsLoaded runs, because its append branch
                        // compares it with loadedCount.
                        total = result.dataJson.total;
                        ArrayList<PersonPost> postList = result.dataJson.list;
                        onPostsLoaded(postList);

                    }
                } catch (Exception e) {
                    DebugLog.info(TAG, "exception: " + e.toString());
                }

            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult reason) {
                try {
                    DebugLog.info(TAG, "result: " + reason.toString());
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), reason.getReason());
                    if (isFirstPage || lastCreateTime == 0) {
                        if (isFirstPage) {
                            isFirstPage = false;
                            // On a failed first load, the error screen appears only if there are
                            // no posts; existing posts stay on screen.
                            if (posts == null || posts.size() == 0) {
                                hideLoading();
                                showNetworkError();
                            }
                        } else {
                            // A failed refresh stops both indicators and keeps the current list.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore(true, false);
                        }
                    } else {
                        //加载更多失败
                        if (lastCreateTime != 0) {
                            postAdapter.notifyDataSetChanged();
                            //重置lastCreateTime
                            lastCreateTime = requestCreateTime;
                            noMoreData = false;
                            refreshLayout.finishLoadMore(false, noMoreData);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.info(TAG, "exception: " + e.toString());
                }
            }
        }), getActivity(), param);
    }

    /**
     * 帖子列表加载成功回调
     */
    public void onPostsLoaded(List<PersonPost> postList) {
        hideLoading();
        // Replace branch for a first load or a refresh, where lastCreateTime is 0; later pages are
        // appended.
        if (isFirstPage || lastCreateTime == 0) {
            if (postList != null && postList.size() > 0) {
                posts.clear();
                posts.addAll(postList);
                loadedCount = posts.size();
                postAdapter.setPosts(posts);
                postAdapter.notifyDataSetChanged();
            } else {
                // An empty first load shows the empty state; an empty refresh leaves the old
                // posts.
                if (isFirstPage && (posts == null || posts.size() == 0)) {
                    showEmpty();
                }
            }
            // A first load has no refresh indicator to stop, while a refresh does.
            if (isFirstPage) {
                isFirstPage = false;
            } else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true, false);
            }
        } else {
            //当lastCreateTime!=0获取不到数据说明到底了、
            if (lastCreateTime != 0) {
                // The check uses the count from before this page: with total 40 and pages of 15,
                // loadedCount goes 15, 30, then 40; the next load-more finds 40 >= 40, marks
                // noMoreData and does not append what it received.
                if (loadedCount >= total) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    posts.addAll(postList);
                    loadedCount = posts.size();
                    postAdapter.setPosts(posts);
                    postAdapter.notifyDataSetChanged();
                }
            }

        }
        // The cursor moves to the createTime of the last post only when the page is non-empty, so
        // an empty page leaves it unchanged.
        previousCreateTime = lastCreateTime;
        if(postList != null && postList.size() >0){
            lastCreateTime = postList.get(postList.size() - 1).createTime;
        }

    }

    @Override
    public void onRefresh() {
        // A cursor of 0 makes the coming response replace the list; the host then reloads its
        // dynamic and photo lists and the user info.
        lastCreateTime = 0;
        requestPosts();
        ((UserSpaceActivity) activity).loadDynamicList();
        ((UserSpaceActivity) activity).loadPhotoList();
        ((UserSpaceActivity) activity).refreshUserInfo();
    }

    @Override
    public void onLoadMore() {
        // Load-more reuses the current cursor, so it asks for the posts after the last one
        // received.
        requestPosts();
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
                    // Reload makes the retry a first load from cursor 0, with the full-screen
                    // loader.
                    isFirstPage = true;
                    lastCreateTime = 0;
                    requestPosts();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the list and the cursors here makes the next onCreateView start from the first
        // page with the full-screen loader.
        isFirstPage = true;
        posts.clear();
        loadedCount = 0;
        lastCreateTime = 0;
        previousCreateTime = 0;
        super.onDestroyView();
    }
}
