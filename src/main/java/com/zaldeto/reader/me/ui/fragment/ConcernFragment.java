/*
 * Shows the signed-in user's followed users as a paged list with pull-to-refresh and load-more,
 * and lets the user unfollow someone or open their space. Every load goes through
 * loadConcernUsers, which requests page currentPage from SocialApi. A successful response goes to
 * showConcernUsers; on a failed first load the code falls back to a per-user JSON cache. The
 * fields initialLoad, currentPage, totalCount and loadedCount are shared state that decide whether
 * a response replaces the list, is appended, or ends paging, so callers set them before starting a
 * load. Page-one results are cached off the main thread, and an unfollow updates the list, the
 * recommended-friends store and, when hosted by ConcernActivity, its dynamic list.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.ConcernUserAdapter;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.cachedb.RecommendFriendDao;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.social.ConcernUserData;
import com.zaldeto.reader.me.mapping.social.ConcernUserListParam;
import com.zaldeto.reader.me.mapping.social.ConcernUserListResult;
import com.zaldeto.reader.me.mapping.social.ConcernUserListWrapper;
import com.zaldeto.reader.me.mapping.social.UnConcernUserParam;
import com.zaldeto.reader.me.ui.activity.ConcernActivity;
import com.zaldeto.reader.me.ui.activity.RecommendFriendListActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 关注列表Fragment
 */
public class ConcernFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        RefreshLayout.OnLoadMoreListener, ConcernUserAdapter.OnItemClickListener, ConcernUserAdapter.OnFollowClickListener {
    private static final String TAG = "MeConcernFragment";

    /**
     * Passed to RecommendFriendListActivity.startForResult and matched in onActivityResult to
     * trigger a reload.
     */
    private static final int REQUEST_CODE_RECOMMEND = 100;

    // UI
    private RefreshLayout refreshLayout = null;
    /**
     * Full-screen overlay for the loading, empty and network-error states; each use is
     * null-checked.
     */
    private LoadingStatusView loadingStatusView = null;
    /**
     * Built around the same concernUsers instance; setUsers is called again wherever the field is
     * reassigned.
     */
    private ConcernUserAdapter adapter = null;

    // 新聊天入口
    private LinearLayout noConcernPrompt = null;
    /**
     * Only restyled, in initData, when the fragment is opened from the new-chat flow.
     */
    private ImageView iconView = null;
    private TextView messageView = null;
    private TextView gotoRecommendView = null;
    /**
     * Argument key; when true, the empty prompt uses the new-chat icon and text, and the recommend
     * link becomes clickable.
     */
    public static final String FROM_NEW_CHAT_ACTIVITY_KEY = "isFromNewChatActivity";

    // data
    private List<ConcernUserData> concernUsers = new ArrayList<ConcernUserData>();
    /**
     * Passed to finishLoadMore to tell the list whether further pages exist.
     */
    private boolean noMoreData = false;
    /**
     * Stays true until the first response is handled; it selects the spinner and the empty or
     * cache fallback instead of the refresh indicators. Reload paths set it back to true.
     */
    private boolean initialLoad = true;
    /**
     * 1-based page index sent to the server: onRefresh resets it to 1, onLoadMore advances it, and
     * a failed load-more rolls it back.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Server-reported total from the last successful response; compared with loadedCount to end
     * paging.
     */
    private int totalCount = 0;
    /**
     * Size of concernUsers after the last page was applied.
     */
    private int loadedCount = 0;

    /**
     * Read from the arguments in initData; gates setNoConcernPromptVisible.
     */
    private boolean fromNewChatActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews starts the first network load, so the request begins during view creation.
        View view = inflater.inflate(R.layout.fragment_me_concern, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        loadingStatusView = (LoadingStatusView) view.findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // The adapter shares this list instance, so in-place clear and addAll become visible after
        // notifyDataSetChanged.
        adapter = new ConcernUserAdapter(getActivity(), concernUsers);
        adapter.setOnFollowClickListener(this);
        adapter.setOnItemClickListener(this);

        refreshLayout.setAdapter(adapter);

        noConcernPrompt = (LinearLayout) view.findViewById(R.id.ll_no_concern_prompt);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        gotoRecommendView = (TextView) view.findViewById(R.id.tv_goto_rcd_friend_list);

        // Must run after the prompt views are found, because initData may restyle iconView and
        // messageView.
        initData();
    }

    public void initData() {
        // Marks the load as the first one, so the spinner, the empty state and the cache fallback
        // apply.
        initialLoad = true;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Defaults to false when the key is absent.
            fromNewChatActivity = arguments.getBoolean(FROM_NEW_CHAT_ACTIVITY_KEY, false);
            if (fromNewChatActivity) {
                iconView.setBackgroundResource(R.mipmap.global_no_focus_on);
                messageView.setText(getString(R.string.tv_new_chat_activity_no_concern));
                gotoRecommendView.setOnClickListener(this);
            }
        }

        loadConcernUsers();
    }

    /**
     * 获取关注用户列表的本地文件路径
     */
    private String getCacheFilePath() {
        // Name is the MD5 hex of userId plus ".json", so each account gets its own cache file
        // under concernUserDir.
        String userId = UserDataStore.getInstance().getUserInfor().userId;

        // Stays empty when there is no userId; a read from this path then fails and is caught in
        // loadCachedUsers.
        String filePath = "";
        if (!TextUtils.isEmpty(userId)) {
            String fileName = Md5Utils.md5Hex(userId) + ".json";
            filePath = AppConstants.concernUserDir + fileName;
        }
        return filePath;
    }

    /**
     * 从本地文件中获取关注用户数据列表
     */
    private ArrayList<ConcernUserData> loadCachedUsers() {
        String json;
        try {
            String filePath = getCacheFilePath();
            // Any read failure, such as a missing file or an empty path, is caught below and
            // yields null, which callers treat like an empty cache.
            byte[] readSdFileBytes = SdCardFileUtils.readSdFileBytes(filePath);
            // Decoded with the platform default charset, the same one getBytes() uses when
            // cacheConcernUsers writes the file.
            json = new String(readSdFileBytes);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "getConcernUserListFromLocal failed");
            return null;
        }
        return (ArrayList<ConcernUserData>) JsonUtils.parseList(json, ConcernUserData.class);
    }


    /**
     * 把获取到的数据缓存到本地文件中
     */
    private void cacheConcernUsers(final List<ConcernUserData> users) {
        // File I/O runs on the background pool; the captured list is the page as delivered by
        // showConcernUsers.
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A non-empty page overwrites the cache; a null or empty one deletes it, so an
                // emptied follow list is not restored from disk later.
                if (users != null && users.size() > 0) {
                    SdCardFileUtils.writeSdFileBytes(getCacheFilePath(), JsonUtils.listToJsonString(users).getBytes());
                } else {
                    SdCardFileUtils.deleteSdFile(getCacheFilePath());
                }
            }
        });
    }

    /**
     * 加载关注用户列表
     */
    public void loadConcernUsers() {
        // The spinner appears only on a first load with nothing on screen; refreshes keep the
        // current rows visible.
        if (initialLoad && (concernUsers == null || concernUsers.size() == 0)) {
            showLoading();
        }

        ConcernUserListParam param = new ConcernUserListParam();
        // Read when the request is built, so callers must set currentPage before calling.
        param.currentPage = currentPage;
        param.pageSize = pageSize;

        SocialApi.getConcernUserList(new HttpResponseListener<ConcernUserListResult>(ConcernUserListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleConcernUsers((ConcernUserListResult) result);
            }

            public void handleConcernUsers(ConcernUserListResult result) {
                // The response can arrive after the host activity is destroyed; returning early
                // keeps views untouched.
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }

                // A response without a payload changes no state.
                if (result == null || result.dataJson == null) {
                    return;
                }

                ConcernUserListWrapper wrapper = result.dataJson;
                // 总数
                totalCount = wrapper.total;

                // 数据列表
                List<ConcernUserData> users = wrapper.list;

                showConcernUsers(users);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }

                // 展示失败信息
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), failedResult.getReason());

                // Page-one and first-load failures take this branch; failures of later pages take
                // the load-more branch below.
                if (initialLoad || currentPage == 1) {
                    // 第一次加载：需要展示本地缓存，或者加载失败界面
                    if (initialLoad) {
                        // Cleared so later loads are treated as refresh or paging.
                        initialLoad = false;

                        hideLoading();
                        // 本地有缓存就展示缓存列表
                        concernUsers = loadCachedUsers();
                        if (concernUsers != null && concernUsers.size() > 0) {
                            adapter.setUsers(concernUsers);
                            adapter.notifyDataSetChanged();
                        } else {
                            // No cache to fall back on, so the tap-to-reload error screen is
                            // shown.
                            showNetworkError();
                        }
                    } else {
                        // 下拉刷新失败：停止“刷新”状态
                        refreshLayout.finishRefresh();
                        // Stops the load-more indicator, reporting success with more data still
                        // allowed.
                        refreshLayout.finishLoadMore(true, false);
                    }
                } else if (currentPage > 1) {
                    // 加载更多失败
                    adapter.notifyDataSetChanged();
                    // Rolls back so the next load-more asks for the same page again: a failed page
                    // 3 leaves currentPage at 2, and onLoadMore raises it back to 3.
                    currentPage = currentPage - 1;
                    noMoreData = false;
                    // false reports a failed load; paging stays enabled.
                    refreshLayout.finishLoadMore(false, noMoreData);
                }
            }
        }), getActivity(), param);
    }


    /**
     * 展示关注用户列表
     */
    public void showConcernUsers(List<ConcernUserData> list) {
        // Any delivered response ends the full-screen loading state.
        hideLoading();

        // Page-one responses replace the list; later pages append.
        if (initialLoad || currentPage == 1) {
            if (list != null && list.size() > 0) {
                if (concernUsers == null) {
                    concernUsers = new ArrayList<>();
                }
                // Cleared in place so the adapter keeps the same instance.
                concernUsers.clear();
                concernUsers.addAll(list);

                loadedCount = concernUsers.size();

                adapter.setUsers(concernUsers);
                adapter.notifyDataSetChanged();
            } else if (initialLoad && (concernUsers == null || concernUsers.size() == 0)) {
                showEmpty();
            }

            // The first load just flips the flag; a refresh also has to stop both indicators.
            if (initialLoad) {
                initialLoad = false;
            } else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true, false);
            }

            // Cached even when empty or null, which deletes the file.
            cacheConcernUsers(list);
        } else if (currentPage > 1) {
            // With a total of 25 and a page size of 10, page 3 arrives with loadedCount 20 and is
            // appended, giving 25; the next page arrives with loadedCount 25, so paging ends here
            // without adding anything.
            if (loadedCount >= totalCount) {
                noMoreData = true;
                refreshLayout.finishLoadMore(true, noMoreData);
                return;
            }

            // More pages may follow, so load-more stays enabled.
            noMoreData = false;
            refreshLayout.finishLoadMore(true, noMoreData);
            if (concernUsers == null) {
                concernUsers = new ArrayList<>();
            }
            concernUsers.addAll(list);
            // Tracks the list size for the next end-of-paging check.
            loadedCount = concernUsers.size();

            adapter.setUsers(concernUsers);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh() {
        // initialLoad stays false, so the response ends the refresh indicators instead of showing
        // the spinner.
        currentPage = 1;
        loadConcernUsers();
    }

    @Override
    public void onLoadMore() {
        // Advances by one page before requesting.
        currentPage = ++currentPage;
        loadConcernUsers();
    }

    public void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
        // The no-concern prompt is hidden in every state except empty.
        setNoConcernPromptVisible(false);
    }

    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
        setNoConcernPromptVisible(false);
    }

    public void showEmpty() {
        if (loadingStatusView != null) {
            // The empty state also reveals the new-chat prompt when that mode is on.
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
        setNoConcernPromptVisible(true);
    }

    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            // Reloading restarts as a first load, so the spinner and the cache fallback apply
            // again.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    initialLoad = true;
                    currentPage = 1;
                    loadConcernUsers();
                }
            });
        }
        setNoConcernPromptVisible(false);
    }

    @Override
    public void onFollowClick(View view, int position) {
        // Ignores positions the current list no longer holds.
        if (concernUsers == null || concernUsers.size() <= position) {
            return;
        }

        Log.d(TAG, "onUnConcern: ");
        final ConcernUserData userData = concernUsers.get(position);
        CenterMessageDialog dialog = new CenterMessageDialog(getActivity());
        dialog.setTitleText(getString(R.string.me_concern_unconcern_hint_title));
        // The user's nickname is formatted into the confirmation message.
        dialog.setMessage(getString(R.string.me_concern_unconcern_hint_message, userData.nickname));
        dialog.setConfirmButton(getString(R.string.me_concern_unconcern_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unfollow request is sent only after the user confirms.
                unconcernUser(userData);
            }
        });
        dialog.show();
    }

    public void unconcernUser(final ConcernUserData userData) {
        if (userData != null) {
            String qid = userData.qid;
            UnConcernUserParam param = new UnConcernUserParam();
            // qid identifies the user both on the server and in the recommend-friend store.
            param.qid = qid;

            HttpResponseListener<CommonNoDataResult> listener = new HttpResponseListener<CommonNoDataResult>
                    (CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
                        @Override
                        public void onSuccessResponse(Object result) {
                            handleUnconcernResult((CommonNoDataResult) result);
                        }

                        public void handleUnconcernResult(CommonNoDataResult result) {
                            if (ActivityUtils.isDestroyed(getActivity())) {
                                return;
                            }

                            // Only a response carrying a payload counts as success and changes the
                            // list.
                            if (result == null || result.dataJson == null) {
                                return;
                            }

                            DebugLog.info(TAG, "result: " + result.toString());
                            // Removes the captured item, which came from this list at dialog time,
                            // even if its position has since changed.
                            concernUsers.remove(userData);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.me_concern_unconcern_success_hint));

                            // 同步推荐列表中相应qid的关注状态
                            updateConcernState(userData.qid, false);

                            // When the last followed user is removed, the list switches to the
                            // empty state.
                            if (concernUsers.size() == 0) {
                                showEmpty();
                            }

                            // Lets the host screen refresh its dynamic list after the unfollow.
                            if (getActivity() instanceof ConcernActivity) {
                                ((ConcernActivity) getActivity()).refreshDynamicList();
                            }
                        }

                        @Override
                        public void onFailedResponse(HttpBaseFailedResult result) {
                            if (ActivityUtils.isDestroyed(getActivity())) {
                                return;
                            }

                            DebugLog.info(TAG, "result: " + result.toString());

                            // On failure the list is left unchanged and only the reason is shown.
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                        }
                    });

            SocialApi.unConcernUser(listener, getActivity(), param);
        }
    }

    public void updateConcernState(final String qid, final boolean isConcern) {
        // The DAO write runs on the queue pool, off the UI thread.
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                RecommendFriendDao.getInstance().updateConcernStatusByQid(qid, isConcern, null);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        if (concernUsers == null || concernUsers.size() <= position) {
            return;
        }

        // Opens the tapped user's space by qid.
        String qid = concernUsers.get(position).qid;

        // 跳转用户空间
        UserSpaceActivity.start(getActivity(), qid);
    }

    @Override
    public void onClick(View view) {
        // Only gotoRecommendView registers this listener, and only in new-chat mode.
        if (view.getId() == R.id.tv_goto_rcd_friend_list) {
            // 进入推荐好友列表
            RecommendFriendListActivity.startForResult(getActivity(), REQUEST_CODE_RECOMMEND);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored; any return from the recommend screen reloads page one
        // as a first load.
        if (requestCode == REQUEST_CODE_RECOMMEND) {
            // 从“推荐好友”返回，刷新数据，看下是否有新的关注（这里只需执行刷新就行，不需要处理返回的数据）
            initialLoad = true;
            currentPage = 1;
            loadConcernUsers();
        }
    }

    private void setNoConcernPromptVisible(boolean visible) {
        // The prompt is used only in new-chat mode; otherwise the call does nothing.
        if (fromNewChatActivity && noConcernPrompt != null) {
            noConcernPrompt.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
