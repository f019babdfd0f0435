/*
 * Shows a paged list of the users who praised one dynamic entry, and opens a user's space when a
 * row is tapped. onResume takes the entry from the intent and starts the first load.
 * loadPraiseUsers requests page pageNo through DynamicApi, and the success callback posts the
 * returned list to messageHandler. On the main thread, updateList then replaces or appends
 * praiseUsers and advances pageNo, and PraiseUserAdapter draws praiseUsers. Pull-to-refresh sets
 * pageNo back to 1, load-more requests the current pageNo, and isInitData decides whether the
 * full-screen status view or the refresh indicators report progress.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PraiseUserData;
import com.zaldeto.reader.me.mapping.dynamic.PraiseUserListParam;
import com.zaldeto.reader.me.mapping.dynamic.PraiseUserListResult;

import java.util.ArrayList;

public class PersonalPraiseListActivity extends BaseToolbarFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadMoreListener {

    final private String TAG = "PersonalPraiseListActivity";


    private DynamicData diaryData;


    /**
     * Sent as the page size on every request, the first page included.
     */
    private int pageSize = 15;

    private final static int MSG_UPDATE_LIST = 0x01;
    /**
     * Stays true until the first response has been handled, so onResume keeps loading and results
     * go to the full-screen loading, empty or error views rather than the refresh indicators.
     */
    private boolean isInitData = true;
    /**
     * Passed to finishLoadMore as its second argument: true once an appended page came back empty,
     * false after a non-empty page or a failed load-more.
     */
    private boolean noMoreData = false;
    /**
     * The next page to request. It only advances after a non-empty result: for example, a first
     * load returning 15 rows moves it from 1 to 2, and the next load-more then asks for page 2.
     */
    private int pageNo = 1;
    /**
     * Set by the success callback from the same list it posts, so in updateList's append branch
     * false means that list holds at least one row.
     */
    private boolean lastPageEmpty = false;

    private LoadingStatusView loadingStatusView;
    /**
     * Stays null until updateList first gets a result; the adapter counts null as zero rows.
     */
    private ArrayList<PraiseUserData> praiseUsers;
    private VerticalRecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private PraiseUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.personal_space_who_praise));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only until the first load has completed; pageNo is not reset here.
        // loadPraiseUsers reads diaryData.id and qid, so the intent must carry a bundle under
        // "data" that holds a DynamicData under "data".
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                diaryData = (DynamicData) bundle.get("data");
            }
        }
        // Once isInitData is false, resuming the activity keeps the rows already shown and does
        // not reload.
        if (isInitData) {
            loadPraiseUsers();
        }
    }

    @Override
    public void initViews() {


        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        if (loadingStatusView != null) {
            loadingStatusView.setReLoadListener(reloadListener);
        }
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        // Places the pull-to-refresh spinner between 40dp and 80dp, converted to pixels for this
        // device.
        refreshLayout.setProgressViewOffset(true, DeviceUtils4.dipToPx(ZaldeToApplication.getAppContext(), 40), DeviceUtils4.dipToPx(ZaldeToApplication.getAppContext(), 80));

        adapter = new PraiseUserAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        recyclerView = refreshLayout.getRecyclerView();

        // Read once here, so every click compares against the user known when the views were
        // built.
        final UserInfor userInfor = UserDataStore.getInstance().getUserInfor();

        recyclerView.setOnItemClickListener(new VerticalRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past the end of praiseUsers are ignored.
                if (praiseUsers.size() > position) {
                    // Tapping your own entry only shows a toast; any other user opens
                    // UserSpaceActivity with that user's qid and reports a click event.
                    if (praiseUsers.get(position) != null && praiseUsers.get(position).qid.equals(userInfor.userId)) {
                        ToastUtils.showToast(PersonalPraiseListActivity.this, PersonalPraiseListActivity.this.getResources().getString(R.string.personal_space_praise_yourself_text));
                    } else {
                        UserSpaceActivity.start(PersonalPraiseListActivity.this, praiseUsers.get(position).qid);
                        StatReporter.reportEventPair(PersonalPraiseListActivity.this, "Click", "name", "personalSpace2");
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_praise_list;
    }

    @Override
    public void onRefresh() {
        // Starting again from page 1 sends the result to updateList's replace branch instead of
        // the append branch.
        pageNo = 1;
        loadPraiseUsers();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads pageNo at call time and does not change it; updateList advances it after a success,
     * and on failure it stays put so a retry asks for the same page.
     */
    public void loadPraiseUsers() {
        if (isInitData) {
            if (praiseUsers == null || praiseUsers.size() == 0) {
                // The full-screen loading view shows only on the initial load while no rows exist.
                showLoading();
            }
        }
        final PraiseUserListParam param = new PraiseUserListParam();
        // Needs diaryData, set in onResume from the intent, for the entry id and qid.
        param.diaryId = diaryData.id;

        param.qid = diaryData.qid;

        param.pageNo = pageNo;
        param.pageSize = pageSize;

        DynamicApi.getPraiseUserList(new HttpResponseListener<PraiseUserListResult>(PraiseUserListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object o) {
                handleResult((PraiseUserListResult) o);
            }

            public void handleResult(PraiseUserListResult result) {
                // Results that arrive after the activity is destroyed are dropped.
                if (!ActivityUtils.isActivityDestroyed(PersonalPraiseListActivity.this)) {
                    // With a null result or dataJson nothing is posted, so updateList does not run
                    // for this response.
                    if (result != null && result.dataJson != null) {
                        DebugLog.debug(TAG, "   result.dataJson = " + result.dataJson.list);
                        ArrayList<PraiseUserData> list = result.dataJson.list;
                        if (list == null || list.size() == 0) {
                            lastPageEmpty = true;
                        } else {
                            lastPageEmpty = false;
                        }
                        // Posting through messageHandler moves the list update onto the main
                        // thread.
                        Message message = messageHandler.obtainMessage();
                        message.what = MSG_UPDATE_LIST;
                        message.obj = list;
                        messageHandler.sendMessage(message);
                    }
                }
            }


            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (!ActivityUtils.isActivityDestroyed(PersonalPraiseListActivity.this)) {
                    if (isInitData || pageNo == 1) {
                        if (isInitData) {
                            // If rows are already on screen, they stay and the initial phase ends;
                            // otherwise the network error view offers a reload.
                            if (praiseUsers != null && praiseUsers.size() != 0) {
                                hideLoading();
                                adapter.notifyDataSetChanged();
                                isInitData = false;
                            } else {
                                hideLoading();
                                showNetworkError();
                            }
                        } else {
                            // A failed pull-to-refresh only stops the spinner and leaves the rows
                            // as they were.
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        if (pageNo != 1) {
                            adapter.notifyDataSetChanged();
                            noMoreData = false;
                            // Reports the load-more as failed without marking the end of data, so
                            // the user can try again for the same pageNo.
                            refreshLayout.finishLoadMore(false, noMoreData);
                        }
                    }
                    DebugLog.debug(TAG, " result.dataJson =  " + result);
                    // Every failure handled while the activity lives shows the server's reason as
                    // a toast.
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                }
            }
        }), this, param);

    }

    /**
     * Built with no looper argument, so it runs its messages on the thread that created the
     * activity, the main thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    ArrayList<PraiseUserData> list = (ArrayList) msg.obj;
                    updateList(list);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread. The first load and pull-to-refresh (pageNo 1) replace the rows; any
     * later pageNo appends them. Each non-empty page moves pageNo on by one.
     */
    private void updateList(ArrayList<PraiseUserData> list) {
        hideLoading();
        if (isInitData || pageNo == 1) {
            // A non-empty first page or refresh creates praiseUsers if needed, replaces its
            // contents and moves pageNo from 1 to 2.
            if (list != null && list.size() > 0) {
                if (praiseUsers == null) {
                    praiseUsers = new ArrayList<>();
                }
                // the page counter advances by one page
                pageNo++;

                praiseUsers.clear();
                praiseUsers.addAll(list);
                adapter.notifyDataSetChanged();

            } else if (isInitData) {
                if (praiseUsers == null) {
                    praiseUsers = new ArrayList<>();
                }
                DebugLog.debug(TAG, "   mIsInitData = " + isInitData);
                praiseUsers.clear();
                showEmptyView();
            }

            // After the first load only the flag changes; later refreshes stop the spinner and
            // reset the load-more footer to not being at the end.
            if (isInitData) {
                isInitData = false;
            } else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true, false);
            }
        } else {
            // Appending example: with pageNo 3, a page of 15 rows is added and pageNo becomes 4;
            // an empty page sets noMoreData and leaves pageNo at 3.
            if (pageNo != 1) {
                if (lastPageEmpty) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    praiseUsers.addAll(list);
                    pageNo++;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // When no network is available no request is sent.
        if (NetworkUtils.isNetworkAvailable(ZaldeToApplication.getAppContext())) {
            loadPraiseUsers();
        }
    }

    /**
     * Draws one row per entry in praiseUsers through HeaderFooterAdapter's "real" item callbacks.
     */
    private class PraiseUserAdapter extends HeaderFooterAdapter {

        public PraiseUserAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PraiseUserViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(PersonalPraiseListActivity.this, R.layout.item_dynamic_praise_users, null);
            return new PraiseUserViewHolder(view);
        }

        @Override
        public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PraiseUserViewHolder) holder, position);
        }

        public void bindHolder(PraiseUserViewHolder holder, int position) {
            if (holder != null) {
                // Loads the avatar from the row user's imageid and passes diaryData.sex for every
                // row; the nickname comes from the same entry.
                AvatarUtils.loadAvatarWithSex(PersonalPraiseListActivity.this, holder.avatarView, praiseUsers.get(position).imageid, diaryData.sex);
                holder.nickNameView.setText(praiseUsers.get(position).nickname);

            }
        }

        @Override
        public int getRealItemViewType(int position) {
            // All rows share one view type.
            return 0;
        }

        @Override
        public int getRealItemCount() {
            return praiseUsers != null ? praiseUsers.size() : 0;
        }
    }

    /**
     * Holds the avatar and nickname views looked up once per inflated row.
     */
    private static class PraiseUserViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public TextView nickNameView;

        public PraiseUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
        }
    }

    private void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    private void showEmptyView() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * Swaps in a reload listener that sets isInitData to true and pageNo to 1 before loading. The
     * retry then shows the full-screen loading view and replaces the rows.
     */
    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    isInitData = true;
                    pageNo = 1;
                    loadPraiseUsers();
                }
            });
        }
    }

    /**
     * Installed in initViews, this listener reloads without resetting isInitData or pageNo, so it
     * requests the current page.
     */
    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
        @Override
        public void onReLoad() {
            loadPraiseUsers();
        }
    };

}
