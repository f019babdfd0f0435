/*
 * Shows a book's reward ranking and reward history as two tabs, with the user's own rank and the
 * book's total above them. The ranking and history requests run together, and each network
 * callback sets its loaded flag before posting a message to the UI handler. The handler picks one
 * of three views: the tabs if both lists hold entries, a "nobody rewarded" view if either is
 * empty, or a reload view on failure. A successful login refetches the ranking with a count of
 * one, which refreshes only the personal block. A successful reward reloads everything.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardList;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardListParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardListResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardListWrap;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRank;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankWrap;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.bookstore.ui.fragment.RewardListFragment;
import com.zaldeto.reader.bookstore.ui.fragment.RewardRankFragment;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

import java.util.ArrayList;

public class RewardRankActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * These keys are used for the intent extras and again for the book id in each tab fragment's
     * arguments.
     */
    private static final String EXTRA_BOOK_NAME = "bookName";
    private static final String EXTRA_BOOK_ID = "bookId";

    /**
     * The MORE variants come from ranking requests whose count is below PAGE_SIZE. They update
     * only the personal block or show a toast, and never switch the tabs, the empty view or the
     * error view.
     */
    private static final int MSG_RANK_SUCCESS = 0;
    private static final int MSG_RANK_FAILED = 1;
    private static final int MSG_LIST_SUCCESS = 2;
    private static final int MSG_LIST_FAILED = 3;
    private static final int MSG_RANK_MORE_SUCCESS = 4;
    private static final int MSG_RANK_MORE_FAILED = 5;

    /**
     * Both requests ask for page 1 with this many entries. loadRewardRank also compares its count
     * against this value to choose between the full and the MORE message kinds.
     */
    private static final int PAGE_SIZE = 45;
    private static final int REQUEST_CODE_LOGIN = 100;

    private LoadingStatusView loadingStatusView = null;
    private CircleImageView avatarView = null;
    private TextView nickView = null;
    private TextView myRankView = null;
    private TextView rewardView = null;
    private TextView rewardCountView = null;
    private LinearLayout userRankLayout = null;
    private LinearLayout notLoginLayout = null;
    private TextView loginButton = null;
    private TextView rewardSumView = null;
    private TabIndicator tabIndicator = null;
    private ViewPager viewPager = null;
    private ImageView tabDividerView = null;
    private LinearLayout nobodyRewardLayout = null;

    private String bookName = null;
    private String bookId = null;
    private TabPagerAdapter pagerAdapter = null;
    /**
     * True once a ranking response, success or failure, has arrived in the current round, so it
     * does not mean the data is valid. listLoaded works the same way for the history request.
     */
    private boolean rankLoaded = false;
    private boolean listLoaded = false;
    /**
     * Set when the reload view is shown, so hideLoadingIfDone does not hide it. Cleared by
     * showLoading.
     */
    private boolean loadFailed = false;

    private ArrayList<RewardRank> rewardRankList = null;
    private ArrayList<RewardList> rewardList = null;

    /** TabIndicator页卡切换监听 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwards each ViewPager scroll event to the indicator so the tab highlight follows
            // swipes.
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tabIndicator.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabIndicator.onPageScrollStateChanged(state);
        }
    };

    /** UI线程handler，主要进行UI操作，线程隔离 */
    private Handler handler = new Handler() {
        // Created on the main thread at field initialisation, so messages are handled on the main
        // looper. That is where every view here is touched.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 打赏排行接口请求成功
                case MSG_RANK_SUCCESS:
                case MSG_RANK_MORE_SUCCESS:
                    // The personal block and total are bound for both ranking kinds. Only a full
                    // ranking response stores the list and chooses between tabs and the empty
                    // view.
                    RewardRankWrap rewardRankWrap = (RewardRankWrap) msg.obj;
                    if (rewardRankWrap != null) {
                        bindRankInfo(rewardRankWrap);
                        if (msg.what == MSG_RANK_SUCCESS) {
                            rewardRankList = (ArrayList<RewardRank>) rewardRankWrap.rankList;
                            if (rewardRankList != null && rewardRankList.size() > 0) {
                                // showTabs builds the tabs only when both lists are loaded and
                                // non-empty, so it has effect only for whichever response arrives
                                // second.
                                showTabs();
                            } else {
                                showNoRewardView();
                            }
                        }
                    } else {
                        // A null payload on a full request counts as "no rewards". On a MORE
                        // request it is ignored.
                        if (msg.what == MSG_RANK_SUCCESS) {
                            showNoRewardView();
                        }
                    }
                    break;
                // 打赏排行接口请求失败
                case MSG_RANK_FAILED:
                case MSG_RANK_MORE_FAILED:
                    String errMsgRank = (String) msg.obj;
                    if (!TextUtils.isEmpty(errMsgRank)) {
                        ToastUtils.showToast(RewardRankActivity.this, errMsgRank);
                    }
                    // A failed MORE request, such as the refresh after login, only shows a toast
                    // and keeps the current page in place.
                    if (msg.what == MSG_RANK_FAILED) {
                        showNetworkError();
                    }
                    break;
                // 打赏列表接口请求成功
                case MSG_LIST_SUCCESS:
                    RewardListWrap rewardListWrap = (RewardListWrap) msg.obj;
                    if (rewardListWrap != null) {
                        // An empty history switches to the empty view even if the ranking has
                        // entries. A later ranking message cannot bring the tabs back, because
                        // showTabs checks both lists.
                        rewardList = (ArrayList<RewardList>) rewardListWrap.list;
                        if (rewardList != null && rewardList.size() > 0) {
                            showTabs();
                        } else {
                            showNoRewardView();
                        }
                    } else {
                        showNoRewardView();
                    }
                    break;
                // 打赏列表接口请求失败
                case MSG_LIST_FAILED:
                    String errMsgList = (String) msg.obj;
                    if (!TextUtils.isEmpty(errMsgList)) {
                        ToastUtils.showToast(RewardRankActivity.this, errMsgList);
                    }
                    showNetworkError();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 打开打赏排行页面
     * @param context
     * @param bookName 书籍名称
     * @param bookId 书籍id
     */
    public static void start(Context context, String bookName, String bookId) {
        // A null context is ignored silently. Both values may be null, and bookId is passed on as
        // is to every request.
        if (context != null) {
            Intent intent = new Intent(context, RewardRankActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_BOOK_NAME, bookName);
            bundle.putString(EXTRA_BOOK_ID, bookId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reloadData starts the requests from inside loadIntentData. If the intent carries no
        // extras, nothing is requested and the title is set to null.
        loadIntentData();
        setTitleText(bookName);
    }

    /**
     * 加载打开当前页面的时，intent带入的参数
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bookName = bundle.getString(EXTRA_BOOK_NAME);
                bookId = bundle.getString(EXTRA_BOOK_ID);
                reloadData();
            }
        }
    }

    /**
     * 加载列表数据<br/>
     * 打开页面时以及打赏成功后，重新进入加载状态并请求打赏排行和打赏列表
     */
    private void reloadData() {
        // showLoading also clears loadFailed. Clearing the lists means onReLoad will refetch both
        // sides if the user retries before any data arrives.
        showLoading();
        rankLoaded = false;
        listLoaded = false;
        if (rewardRankList != null) {
            rewardRankList.clear();
        }
        if (rewardList != null) {
            rewardList.clear();
        }
        loadRewardRank(PAGE_SIZE);
        loadRewardList(PAGE_SIZE);
    }

    @Override
    public void initViews() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        userRankLayout = (LinearLayout) findViewById(R.id.ll_user_rank);
        notLoginLayout = (LinearLayout) findViewById(R.id.ll_not_login);
        loginButton = (TextView) findViewById(R.id.tv_immediately_login);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nickView = (TextView) findViewById(R.id.tv_nick);
        myRankView = (TextView) findViewById(R.id.tv_my_rank);
        rewardView = (TextView) findViewById(R.id.tv_reward);
        rewardCountView = (TextView) findViewById(R.id.tv_reward_count);
        rewardSumView = (TextView) findViewById(R.id.tv_reward_sum);
        tabIndicator = (TabIndicator) findViewById(R.id.tabindicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabDividerView = (ImageView) findViewById(R.id.iv_tabindicator_divider);
        nobodyRewardLayout = (LinearLayout) findViewById(R.id.ll_nobody_reward);
    }

    @Override
    public void initData() {
        if (loadingStatusView != null) {
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    // Refetches only the side whose list is missing or empty. For example, if the
                    // ranking returned 3 entries and the history failed, only the history is
                    // requested again and only listLoaded is reset. An empty ranking (no rewards)
                    // is refetched as well.
                    showLoading();
                    if (rewardRankList == null || rewardRankList.size() == 0) {
                        rankLoaded = false;
                        loadRewardRank(PAGE_SIZE);
                    }
                    if (rewardList == null || rewardList.size() == 0) {
                        listLoaded = false;
                        loadRewardList(PAGE_SIZE);
                    }
                }
            });
        }

        if (rewardView != null) {
            rewardView.setOnClickListener(this);
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reward_rank;
    }

    @Override
    public void onClick(View v) {
        // Only the reward button and the login button are registered with this listener in
        // initData.
        switch (v.getId()) {
            case R.id.tv_reward:
                showRewardDialog();
                break;
            case R.id.tv_immediately_login:
                Intent intent = new Intent(this, LoginActivity.class);
                // The login screen receives the extra "from" = 30. It is started for a result so
                // the personal block can be refreshed after login.
                intent.putExtra("from", 30);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            // A count of 1 is below PAGE_SIZE, so the response arrives as MSG_RANK_MORE_SUCCESS or
            // MSG_RANK_MORE_FAILED. It rebinds the user's rank and the total without rebuilding
            // the tabs. It also sets rankLoaded and calls hideLoadingIfDone.
            loadRewardRank(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The network callbacks check isFinishing before doing anything, and every view access is
        // null-checked. That lets these references be dropped while requests are still in flight.
        loadingStatusView = null;
        avatarView = null;
        nickView = null;
        myRankView = null;
        rewardView = null;
        rewardCountView = null;
        userRankLayout = null;
        notLoginLayout = null;
        loginButton = null;
        rewardSumView = null;
        tabIndicator = null;
        viewPager = null;
        tabDividerView = null;
        nobodyRewardLayout = null;
        pagerAdapter = null;
        System.gc();
    }

    /** 显示加载中界面 */
    private void showLoading() {
        loadFailed = false;
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    /** 如果排行接口和列表接口加载完成，隐藏加载中界面 */
    private void hideLoadingIfDone() {
        // Requires a response from both requests and no error shown. This can run in a callback
        // before that request's failure message is handled. In that case the loading view is
        // hidden first, and showNetworkError then shows the reload view.
        if (loadingStatusView != null && rankLoaded && listLoaded && !loadFailed) {
            loadingStatusView.hide();
        }
    }

    /** 显示网络不给力界面 */
    private void showNetworkError() {
        // Does nothing until at least one request has responded. In practice the flag is always
        // set before a failure message is posted, so the reload view appears on the first failure.
        if (loadingStatusView != null && (rankLoaded || listLoaded)) {
            loadFailed = true;
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_click_page_for_reload));
        }
    }

    /** 这本书还没有人打赏，一次都还没有 */
    private void showNoRewardView() {
        // Hides the tab strip, divider and pager, then shows the empty layout. The guard skips it
        // when neither request has responded in the current round.
        if (rankLoaded || listLoaded) {
            if (tabIndicator != null) {
                tabIndicator.setVisibility(View.GONE);
            }
            if (tabDividerView != null) {
                tabDividerView.setVisibility(View.GONE);
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.GONE);
            }
            if (nobodyRewardLayout != null) {
                nobodyRewardLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 请求打赏排行接口
     * @param count 接口请求需要获取的数据条目数
     */
    private void loadRewardRank(int count) {
        RewardRankParam param = new RewardRankParam();
        param.bookId = bookId;
        param.page = 1;
        param.count = count;
        // The success and failure callbacks both set rankLoaded before posting, so handler logic
        // that checks the flags sees this response as complete. The success callback treats a
        // missing dataJson as a failure and sends the format-error string.
        BookstoreApi.getRewardRank(
                new HttpResponseListener<RewardRankResult>(RewardRankResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object response) {
                        if (handler != null && !isFinishing()) {
                            rankLoaded = true;
                            hideLoadingIfDone();
                            RewardRankResult result = (RewardRankResult)response;
                            Message msg = handler.obtainMessage();
                            if (result != null && result.dataJson != null) {
                                // The message kind depends only on count: 45 gives
                                // MSG_RANK_SUCCESS and 1 gives MSG_RANK_MORE_SUCCESS.
                                if (count < PAGE_SIZE) {
                                    msg.what = MSG_RANK_MORE_SUCCESS;
                                } else {
                                    msg.what = MSG_RANK_SUCCESS;
                                }
                                msg.obj = result.dataJson;
                            } else {
                                if (count < PAGE_SIZE) {
                                    msg.what = MSG_RANK_MORE_FAILED;
                                } else {
                                    msg.what = MSG_RANK_FAILED;
                                }
                                msg.obj = RewardRankActivity.this.getString(R.string.http_connect_data_format_error);
                            }
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        if (handler != null && !isFinishing()) {
                            rankLoaded = true;
                            hideLoadingIfDone();
                            Message msg = handler.obtainMessage();
                            if (count < PAGE_SIZE) {
                                msg.what = MSG_RANK_MORE_FAILED;
                            } else {
                                msg.what = MSG_RANK_FAILED;
                            }
                            // The server-side reason is passed on as is. If it is empty, the
                            // handler shows no toast.
                            msg.obj = failedResult.getReason();
                            handler.sendMessage(msg);
                        }
                    }
                }), this, param);
    }

    /**
     * 请求打赏列表接口
     * @param pageSize 需要获取的数据条目数
     */
    private void loadRewardList(int pageSize) {
        RewardListParam param = new RewardListParam();
        param.bookId = bookId;
        param.currentPage = 1;
        param.pageSize = pageSize;
        // Unlike the ranking request, every outcome here posts a full list message. Any failure
        // shows the reload view, and an empty list shows the empty view.
        BookstoreApi.getRewardList(
                new HttpResponseListener<RewardListResult>(RewardListResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object response) {
                        if (handler != null && !isFinishing()) {
                            listLoaded = true;
                            hideLoadingIfDone();
                            RewardListResult result = (RewardListResult)response;
                            Message msg = handler.obtainMessage();
                            // A response with no dataJson is reported as MSG_LIST_FAILED with the
                            // format-error message, not as an empty list.
                            if (result != null && result.dataJson != null) {
                                msg.what = MSG_LIST_SUCCESS;
                                msg.obj = result.dataJson;
                            } else {
                                msg.what = MSG_LIST_FAILED;
                                msg.obj = RewardRankActivity.this.getString(R.string.http_connect_data_format_error);
                            }
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        if (handler != null && !isFinishing()) {
                            listLoaded = true;
                            hideLoadingIfDone();
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_LIST_FAILED;
                            msg.obj = failedResult.getReason();
                            handler.sendMessage(msg);
                        }
                    }
                }), this, param);
    }

    /**
     * 设置个人打赏信息
     * @param wrap
     */
    private void bindRankInfo(RewardRankWrap wrap) {
        if (wrap == null || userRankLayout == null || notLoginLayout == null) {
            return;
        }

        // Both layouts are hidden first, so repeated calls (after login or a reward) leave exactly
        // one of them visible, matching the current login state.
        userRankLayout.setVisibility(View.GONE);
        notLoginLayout.setVisibility(View.GONE);

        if (!UserAccountManager.getInstance().isLoggedIn()) {
            notLoginLayout.setVisibility(View.VISIBLE);
        } else {
            userRankLayout.setVisibility(View.VISIBLE);
            // Nick and avatar come from the locally stored user record, not from the ranking
            // response. Only the rank and the amount come from the response.
            UserInfor userInfor = UserDataStore.getInstance().getUserInfor();

            if (avatarView != null) {
                ImageRequest imageRequest = new ImageRequest.Builder().setSource(userInfor.avatar)
                        .setPlaceholder(AvatarUtils.getSelfDefaultAvatar()).setErrorResId(AvatarUtils.getSelfDefaultAvatar())
                        .setTarget(avatarView).build();
                ImageLoader.getInstance().loadImage(this, imageRequest);
            }
            if (nickView != null) {
                nickView.setText(userInfor.nick);
            }
            if (myRankView != null) {
                String rewardNo = wrap.userRewardNo + "";
                // Ranks above 500 are capped for display: 501 shows "500+", while 500 shows "500".
                String rankText = wrap.userRewardNo > 500 ? "500+" : rewardNo;
                myRankView.setText(rankText);
            }
            if (rewardCountView != null) {
                rewardCountView.setText(getString(R.string.tv_reward_rank_activity_reward, wrap.userReward));
            }
        }

        if (rewardSumView != null) {
            // The book's total is set whether or not the user is logged in.
            rewardSumView.setText(getString(R.string.tv_reward_rank_activity_reward_sum, wrap.totalAmount));
        }
    }

    /** 显示RewardRankFragment和RewardListFragment的TabIndicator和ViewPager， 隐藏'还没有人打赏'界面 */
    private void showTabs() {
        // Both responses must be in and both lists non-empty. If either condition fails, nothing
        // changes, and the empty view set by the handler stays.
        if (rankLoaded && rewardRankList != null && rewardRankList.size() > 0 && listLoaded && rewardList != null && rewardList.size() > 0) {
            if (tabIndicator != null) {
                tabIndicator.setVisibility(View.VISIBLE);
            }
            if (tabDividerView != null) {
                tabDividerView.setVisibility(View.VISIBLE);
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);
            }
            if (nobodyRewardLayout != null) {
                nobodyRewardLayout.setVisibility(View.GONE);
            }

            ArrayList<Fragment> fragmentList = new ArrayList<>();
            ArrayList<String> fragmentTitle = new ArrayList<>();
            RewardRankFragment rankFragment = new RewardRankFragment();
            Bundle rankBundle = new Bundle();
            rankBundle.putString(EXTRA_BOOK_ID, bookId);
            // The fragments read their data from these argument keys. The ranking fragment comes
            // first, and the title list below must keep the same order.
            rankBundle.putParcelableArrayList("rewardRankList", rewardRankList);
            rankFragment.setArguments(rankBundle);
            fragmentList.add(rankFragment);
            RewardListFragment rewardListFragment = new RewardListFragment();
            Bundle listBundle = new Bundle();
            listBundle.putString(EXTRA_BOOK_ID, bookId);
            listBundle.putParcelableArrayList("rewardListList", rewardList);
            rewardListFragment.setArguments(listBundle);
            fragmentList.add(rewardListFragment);
            fragmentTitle.add(getString(R.string.tv_reward_rank_fragment_title));
            fragmentTitle.add(getString(R.string.tv_reward_list_fragment_title));

            // 设置标题
            ArrayList<TabIndicator.TabTitle> tabTitles = new ArrayList<>();
            for (int index = 0; index < fragmentTitle.size(); index++) {
                // Titles are paired by index with fragmentList, so index 0 is the ranking tab and
                // index 1 is the history tab.
                tabTitles.add(new TabIndicator.TabTitle(fragmentTitle.get(index), 0));
            }

            // This check comes after the fragments are built. If either view is gone, the
            // fragments are dropped unused.
            if (viewPager == null || tabIndicator == null) {
                return;
            }
            // A new adapter is built on every call, so after reloadData the pager shows fresh
            // fragments holding the refetched lists.
            pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), fragmentList, fragmentTitle);
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(viewPager); // 设置Indicator关联的ViewPager
            tabIndicator.setTitle(tabTitles); // 设置标题
            // Clearing listeners first keeps repeated showTabs calls from adding
            // pageChangeListener more than once.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /** 显示打赏的dialog, 设置打赏的callback, 打赏成功之后刷新数据, 打赏失败不做任何处理 */
    private void showRewardDialog() {
        RewardDialog rewardDialog = new RewardDialog(this,
                bookId, bookName, new BookDetailSource(2, ""));
        rewardDialog.setOnRewardListener(new RewardDialog.OnRewardListener() {
            @Override
            public void onRewardSuccess() {
                // reloadData clears both lists and flags and refetches both full pages. That
                // rebuilds the tabs and updates the user's rank and the total after the new
                // reward.
                reloadData();
            }

            @Override
            public void onRewardFailed() {
            }
        });
        rewardDialog.show();
    }
}
