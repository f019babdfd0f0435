/*
 * Drives the bookstore recommend tab: a pull-to-refresh list of recommendations under a header
 * that holds a looping banner pager, category, rank, boy and girl entries, and two refresh tips,
 * with a search bar whose background fades in as the list scrolls. The fragment builds the views
 * first, then creates a BookstorePresenterImpl that loads data and reports back through the
 * BookstoreHomeView methods: banners, the first page, more pages, bottom pages, and the loading,
 * empty and retry states. User actions such as refresh, load more, item clicks and swipe deletes
 * are passed to the presenter, and the adapter and banner URL list mirror what it sends back. Tab
 * show and hide start or stop banner auto scroll, refresh data older than two hours and show
 * one-off dialogs, while counts and timestamps kept in AppConfigStore limit how often the refresh
 * tips come back.
 */
package com.zaldeto.reader.bookstore.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.SmoothScrollViewPager;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.RecyclerViewHelper;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.adapter.recommend.RecommendAdapter;
import com.zaldeto.reader.bookstore.circle.BookstoreCircleHelper;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.presenter.BookstorePresenter;
import com.zaldeto.reader.bookstore.presenter.BookstorePresenterImpl;
import com.zaldeto.reader.bookstore.ui.childview.SurveyDialog;
import com.zaldeto.reader.bookstore.view.BookstoreHomeView;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.tabfragment.BaseTabFragment;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.tabindicator.TabMenusManagerProxy;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.social.GetRoseTask;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.childview.CompensateRoseTaskDialog;
import com.zaldeto.reader.me.ui.task.NewUserRewardDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are filled in initViews and set back to null in onDestroy, which is why the
 * presenter callbacks and listeners check them before use.
 */
public class RecommendFragment extends BaseTabFragment implements View.OnClickListener, BookstoreHomeView {

    /**
     * Also used as the page name for StatReporter.onPageStart and onPageEnd, and as the log tag.
     */
    private static final String TAG = "BookstoreFragment";

    private LinearLayout searchLayout = null;
    private TextView searchHintView = null;
    private RefreshLayout refreshLayout = null;
    private SmoothScrollViewPager bannerViewPager = null;
    private LinearLayout bannerDotLayout = null;
    private LinearLayout categoryLayout = null;
    private LinearLayout rankListLayout = null;
    private LinearLayout boyLayout = null;
    private LinearLayout girlLayout = null;
    private LoadingStatusView loadingStatusView = null;
    private LinearLayout newContentTipsLayout = null;
    private TextView newContentTipsView = null;
    private LinearLayout clickRefreshTipsLayout = null;
    private LinearLayout bannerRedTipsLayout = null;
    private View searchBgView = null;
    private RecommendAdapter recommendAdapter = null;
    private BookstorePresenter presenter = null;
    /**
     * True between onTabShow and onTabHide; it gates toasts in showMessage and the scroll-to-top
     * refresh in initView.
     */
    private boolean pageVisible = false;
    /**
     * Dot index that is currently focused, so onPageSelected knows which dot to turn back to
     * normal. Only onDestroy resets it to 0.
     */
    private int currentBannerIndex = 0;
    /**
     * Non-empty image URLs of the current banners, in the order received. BannerPagerAdapter reads
     * it for its page count and images, and showBanners creates it on first use.
     */
    private ArrayList<String> bannerUrls = null;
    private BannerPagerAdapter bannerAdapter = null;
    /**
     * Wall-clock milliseconds when this fragment last started a data request. 0 means none yet,
     * which turns off the stale-data check in onTabShow.
     */
    private long lastRefreshTime = 0;
    /**
     * Once true, load more asks the presenter for bottom data instead of further recommend pages.
     */
    private boolean bottomRecommendMode = false;
    private RecyclerViewHelper recyclerViewHelper = null;
    private ImageView blankImageView = null;
    /**
     * Two hours, 7,200,000 ms. onTabShow refreshes when the last request is older than this.
     */
    private static final long REFRESH_INTERVAL_MS = 2 * 3600 * 1000;

    //算法推荐页刷新提示相关变量
    private static final int REFRESH_TIPS_SHOW_INTERVAL = 3 * 24 * 60 * 60 * 1000;
    /**
     * After this many counted dismissals, updateRefreshTips no longer shows the banner tip.
     */
    private static final int REFRESH_TIPS_MAX_COUNT = 2;
    /**
     * Kept so that a new content tip can cancel the animation of the previous one.
     */
    private AnimatorSet tipAnimatorSet;
    /**
     * Task center entry. onResume shows it only while new-user task mode is on.
     */
    private View taskEntryView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_bookstore, container, false);
        // Reset before the views are built so the helper starts over for this view, as refreshAll
        // does before a full reload.
        BookstoreCircleHelper.getInstance().reset();
        initViews(rootView);
        // The presenter comes after initViews so that its callbacks find the view fields already
        // set. The survey is offered last, over the built page.
        initPresenter();
        showSurveyIfNeeded();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the entry updates when the user comes back from the task
        // center or any other activity.
        if (TaskManager.ins().isInNewUserTaskMode()) {
            taskEntryView.setVisibility(View.VISIBLE);
        } else {
            taskEntryView.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        if (rootView != null) {
            // Created first, because the listeners set below and refreshLayout.setAdapter both
            // need it.
            recommendAdapter = new RecommendAdapter(getActivity());
            refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
            // The refresh spinner moves between 40dp and 80dp from the top, converted to pixels
            // for the device.
            refreshLayout.setProgressViewOffset(true, DeviceUtils4.dipToPx(ZaldeToApplication.getContext(), 40), DeviceUtils4.dipToPx(ZaldeToApplication.getContext(), 80));
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener(onRefreshListener);
                refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
                refreshLayout.setInterruptDateRequestListener(interruptDataRequestListener);
                VerticalRecyclerView recyclerView = refreshLayout.getRecyclerView();
                if (recyclerView != null) {
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                                state) {
                            // Adds an 8dp gap below every row of the list, the header row
                            // included.
                            outRect.set(0, 0, 0, DeviceUtils4.dipToPx(getActivity(), 8));
                        }
                    });
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        // Running sum of dy for this listener. Scrolling back up subtracts from
                        // it.
                        private int scrollTotal = 0;
                        // Makes the deep-scroll event fire at most once per view creation.
                        private boolean reported = false;

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Offset is an estimate of how far the list has scrolled (see
                            // getScrollOffset), compared against the navigation bar height.
                            int offset = getScrollOffset(recyclerView);
                            float height = getResources().getDimension(R
                                    .dimen.activity_navigation_bar_height);
                            // Between one and two bar heights, the search background fades in
                            // linearly. For example, with a 48px bar an offset of 72 gives (72 -
                            // 48) / 48 = 0.5. Above the band it is opaque and the click-refresh
                            // tip replaces the banner tip; below it, the background is clear and
                            // the banner tip comes back. Inside the band the tips are left as they
                            // are.
                            if (offset >= height && offset <= 2 * height) {
                                setHeaderAlpha((offset - height) / height);
                            } else if (offset < height) {
                                setHeaderAlpha(0f);
                                toggleTips(true);
                            } else {
                                setHeaderAlpha(1.0f);
                                toggleTips(false);
                            }
                            scrollTotal += dy;
                            // Fires once the net scroll reaches two screen heights. On a 1920px
                            // screen that is 3840px.
                            if (!reported && scrollTotal >= DeviceUtils4.getScreenHeight(getActivity()) * 2) {
                                StatReporter.reportEventPair(getActivity(), "View", "name", "bookstore1");
                                reported = true;
                            }
                        }
                    });
                }
                // The adapter listeners are attached before the adapter goes to refreshLayout, so
                // the first rows bound already have them.
                recommendAdapter.setOnItemClickListener(itemClickListener);
                recommendAdapter.setOnHeaderClickListener(headerClickListener);
                recommendAdapter.setOnSwipeDeleteListener(swipeDeleteListener);
                refreshLayout.setAdapter(recommendAdapter);
                // The helper wraps the same recycler view and adapter that the refresh layout
                // uses.
                recyclerViewHelper = new RecyclerViewHelper(refreshLayout.getRecyclerView(), recommendAdapter);
                // The header is inflated without a parent and then handed to
                // refreshLayout.addHeaderView, so it scrolls with the list.
                View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bookstore_headerview, null);
                if (headerView != null) {
                    bannerViewPager = (SmoothScrollViewPager) headerView.findViewById(R.id
                            .viewpager_banner);
                    if (bannerViewPager != null) {
                        // The adapter is set even before any banners exist. Its getCount returns 0
                        // while bannerUrls is null or empty.
                        bannerAdapter = new BannerPagerAdapter();
                        bannerViewPager.setAdapter(bannerAdapter);
                        // Auto scroll is only enabled here. It starts in showBanners once banners
                        // arrive, and again in onTabShow.
                        bannerViewPager.setAutoScrollEnabled(true);
                    }
                    bannerDotLayout = (LinearLayout) headerView.findViewById(R.id.ll_viewpager_dot_layout);
                    categoryLayout = (LinearLayout) headerView.findViewById(R.id.ll_category);
                    if (categoryLayout != null) {
                        categoryLayout.setOnClickListener(this);
                    }
                    rankListLayout = (LinearLayout) headerView.findViewById(R.id.ll_rank_list);
                    if (rankListLayout != null) {
                        rankListLayout.setOnClickListener(this);
                    }
                    boyLayout = (LinearLayout) headerView.findViewById(R.id.ll_boy);
                    if (boyLayout != null) {
                        boyLayout.setOnClickListener(this);
                    }
                    girlLayout = (LinearLayout) headerView.findViewById(R.id.ll_girl);
                    if (girlLayout != null) {
                        girlLayout.setOnClickListener(this);
                    }
                    // The banner tip lives in the header and scrolls with the list. The
                    // click-refresh tip is found in the root view.
                    bannerRedTipsLayout = (LinearLayout) headerView.findViewById(R.id.ll_banner_red_tips);
                    refreshLayout.addHeaderView(headerView);
                }
            }
            searchBgView = rootView.findViewById(R.id.view_search_bg);
            searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
            if (searchLayout != null) {
                searchLayout.setOnClickListener(this);
            }
            searchHintView = (TextView) rootView.findViewById(R.id.tv_search_hint);
            loadingStatusView = (LoadingStatusView) rootView.findViewById(R.id.loading_status_view);
            if (loadingStatusView != null) {
                loadingStatusView.setReLoadListener(reloadListener);
            }
            newContentTipsLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_content_tips);
            newContentTipsView = (TextView) rootView.findViewById(R.id.tv_new_content_tips);
            taskEntryView = rootView.findViewById(R.id.iv_book_store_task_entry);
            taskEntryView.setOnClickListener(this);
            clickRefreshTipsLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_refresh_tips);

            // Texts and close buttons are bound before updateRefreshTips decides which tip to
            // show.
            bindTipViews();
            updateRefreshTips();

            blankImageView = (ImageView) rootView.findViewById(R.id.iv_blank);
        }
    }

    /**
     * The first load is stamped as a refresh time and always starts in recommend mode, not bottom
     * recommend mode.
     */
    private void initPresenter() {
        presenter = new BookstorePresenterImpl(this, getActivity());
        presenter.refreshData();
        updateLastRefreshTime();
        bottomRecommendMode = false;
    }

    /**
     * Shows the survey dialog only when AppConfigStore says it is needed.
     */
    private void showSurveyIfNeeded() {
        if (AppConfigStore.getInstance().isNeedShowSurvey()) {
            SurveyDialog surveyDialog = new SurveyDialog(getActivity());
            surveyDialog.setResultListener(new SurveyDialog.SurveyResultListener() {
                @Override
                public void onResult(boolean abandonWrite) {
                    // Only an abandonWrite result reloads the page from scratch.
                    if (abandonWrite) {
                        refreshAll();
                    }
                }
            });
            surveyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // However the survey is closed, the new-user reward dialog is queued for the
                    // next onTabShow.
                    AppConfigStore.getInstance().setNeedShowNud(true);
                }
            });
            surveyDialog.show();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_fragment_bookstore;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.cb_frame_tab_recommend_selector;
    }

    @Override
    protected void onTabShow() {
        // A changed survey triggers a full reload, and refreshAll clears the flag so this happens
        // once. Otherwise the banner resumes and stale data is refreshed.
        if (AppConfigStore.getInstance().isSurveyChanged()) {
            refreshAll();
        } else {
            if (bannerViewPager != null) {
                bannerViewPager.startAutoScroll();
            }
            // For example, 7,300,000 ms since the last request is more than 7,200,000 and triggers
            // a refresh. A lastRefreshTime of 0 skips the check.
            if (lastRefreshTime > 0 && (System.currentTimeMillis() - lastRefreshTime) > REFRESH_INTERVAL_MS) {
                scrollToTopAndRefresh();
            }
        }
        // Marked visible only after the refresh decisions above.
        pageVisible = true;
        StatReporter.onPageStart(TAG);
        checkUserGifts();

        if (getActivity() != null) {
            // The reward dialog flag is cleared right after showing, so the dialog appears once.
            // Only when it is not pending is the rose task dialog considered.
            if (AppConfigStore.getInstance().isNeedShowNud()) {
                NewUserRewardDialog newUserRewardDialog = new NewUserRewardDialog(getActivity());
                newUserRewardDialog.show();
                AppConfigStore.getInstance().setNeedShowNud(false);
            } else {
                GetRoseTask task = RoseTaskManager.getInstance().getTask(2);
                // Task 2 with status at most 1 that has not been read gets the compensation
                // dialog. It is marked read at once, so the dialog shows at most once per task.
                if (task != null && task.status <= 1 && !task.read) {
                    CompensateRoseTaskDialog compensateRoseTaskDialog = new CompensateRoseTaskDialog(getActivity());
                    compensateRoseTaskDialog.show();
                    RoseTaskManager.getInstance().setTaskRead(task.task_id, true);
                }
            }
        }
    }

    @Override
    protected void onTabHide() {
        // Stops auto scroll so the banner does not keep paging while the tab is hidden.
        if (bannerViewPager != null) {
            bannerViewPager.stopAutoScroll();
        }
        pageVisible = false;
        StatReporter.onPageEnd(TAG);
    }

    @Override
    protected void initView(View rootView) {
        // While the tab is visible, this scrolls to the top and refreshes. A showing click-refresh
        // tip is then dismissed and counted, since the refresh it points to has just happened. The
        // tab click event is reported either way.
        if (pageVisible) {
            scrollToTopAndRefresh();
            if (clickRefreshTipsLayout != null && clickRefreshTipsLayout.isShown()) {
                hideRefreshTips(true);
            }
        }
        StatReporter.reportEventPair(ZaldeToApplication.getContext(),
                "Click", "name", "tab1");
    }

    @Override
    public void showLoading() {
        if (loadingStatusView != null) {
            // The list is hidden while the status view shows its spinner. hideLoading brings the
            // list back.
            loadingStatusView.showLoading();
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        if (loadingStatusView != null) {
            // Empty and retry states both replace the list with the status view.
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRetry() {
        if (loadingStatusView != null) {
            // The reload status lets the user tap the page, which calls reloadListener.
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R
                    .string.network_unavailable_click_page_for_reload));
        }
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBanners(List<BookstoreBanner> banners) {
        // Nothing is done unless both the pager and the dot row exist.
        if (bannerViewPager != null && bannerDotLayout != null) {
            // Auto scroll stops while pages and dots are rebuilt. It restarts at the end only if
            // at least one URL is left.
            bannerViewPager.stopAutoScroll();
            bannerDotLayout.removeAllViews();
            if (bannerUrls == null) {
                bannerUrls = new ArrayList<>();
            }
            bannerUrls.clear();
            // bannerSize counts every incoming banner, including null or empty ones that are
            // skipped. Dots are made only when it is above 1.
            int bannerSize = banners == null ? 0 : banners.size();
            for (int i = 0; i < bannerSize; i++) {
                BookstoreBanner theBanner = banners.get(i);
                if (theBanner != null && !TextUtils.isEmpty(theBanner.banner)) {
                    bannerUrls.add(theBanner.banner);
                    if (bannerSize > 1) {
                        ImageView dot = new ImageView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils4.dipToPx(getActivity(),
                                4), DeviceUtils4.dipToPx(getActivity(), 4));
                        // Dots are 4dp squares spaced 6dp apart. Only the last banner in the
                        // incoming list gets no right margin.
                        if (i < bannerSize - 1) {
                            params.rightMargin = DeviceUtils4.dipToPx(getActivity(), 6);
                        }
                        dot.setLayoutParams(params);
                        dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // The first dot starts focused, matching the first page shown below, which
                        // maps to URL index 0.
                        if (i == 0) {
                            dot.setImageResource(R.drawable.shape_banner_viewpager_dot_focused);
                        } else {
                            dot.setImageResource(R.drawable.shape_banner_viewpager_dot_normal);
                        }
                        bannerDotLayout.addView(dot);
                    }
                }
            }
            int bannerListSize = bannerUrls.size();
            if (bannerListSize > 0) {
                // Setting the adapter again makes the pager drop its old pages and read the new
                // count.
                bannerViewPager.setAdapter(bannerAdapter);
                // Starts near the middle on a page that maps to index 0, leaving room to swipe
                // backwards. For example, with 3 URLs, 50 - 50 % 3 = 48, and 48 % 3 = 0.
                bannerViewPager.setCurrentItem(50 - 50 % bannerUrls.size());
                // Clears old listeners so that repeated showBanners calls do not stack them.
                bannerViewPager.clearOnPageChangeListeners();
                bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (bannerDotLayout != null) {
                            // Maps the pager position back to a dot. For example, position 49 with
                            // 4 dots gives dot 1.
                            position = position % bannerDotLayout.getChildCount();
                            ImageView theOldIndexView = (ImageView) bannerDotLayout.getChildAt(currentBannerIndex);
                            if (theOldIndexView != null) {
                                theOldIndexView.setImageResource(R.drawable.shape_banner_viewpager_dot_normal);
                            }
                            ImageView theIndexView = (ImageView) bannerDotLayout.getChildAt(position);
                            if (theIndexView != null) {
                                theIndexView.setImageResource(R.drawable.shape_banner_viewpager_dot_focused);
                            }
                        }
                        currentBannerIndex = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                bannerViewPager.startAutoScroll();
            } else {
                // With no URLs the adapter is detached, so the pager does not try to build a page
                // from an empty list.
                bannerViewPager.setAdapter(null);
            }
        }
    }

    @Override
    public void showRecommendList(List<RecommendData> recommendDatas) {
        // Only a non-empty first page replaces the items. An empty one keeps the old list, but the
        // refresh still finishes.
        if (recommendDatas != null && recommendDatas.size() > 0 && recommendAdapter != null) {
            recommendAdapter.clearItems();
            recommendAdapter.addItems(recommendDatas, true);
            recommendAdapter.notifyDataSetChanged();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            // Load more is turned on once a first page has come back.
            refreshLayout.setLoadMoreEnable(true);
        }
    }

    @Override
    public void showMoreRecommends(List<RecommendData> moreDatas) {
        // When the next page comes back empty, paging switches to the bottom list for good. Only
        // initPresenter and onDestroy set the mode back.
        if (moreDatas != null && moreDatas.size() > 0) {
            if (recommendAdapter != null) {
                recommendAdapter.addItems(moreDatas, false);
                recommendAdapter.notifyDataSetChanged();
            }
        } else {
            bottomRecommendMode = true;
            // Bottom data is requested right away, so the load-more gesture that found no
            // recommend pages still adds items.
            presenter.loadBottomData();
        }
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore(true, false);
        }
    }

    @Override
    public void showBottomRecommends(List<RecommendData> bottomDatas) {
        // An empty bottom page adds nothing, but load more is still finished so the footer resets.
        if (bottomDatas != null && bottomDatas.size() > 0) {
            if (recommendAdapter != null) {
                recommendAdapter.addItems(bottomDatas, false);
                recommendAdapter.notifyDataSetChanged();
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore(true, false);
        }
    }

    @Override
    public void showLoadMoreFailed() {
        if (refreshLayout != null) {
            // Ends load more like the success path, with false in place of true as the first
            // argument.
            refreshLayout.finishLoadMore(false, false);
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages are only toasted while this tab is visible and the text is non-empty.
        if (pageVisible && refreshLayout != null && !TextUtils.isEmpty(message)) {
            ToastUtils.showToast(ZaldeToApplication.getContext(), message);
        }
    }

    @Override
    public void showSearchHint(String hint) {
        // An empty hint keeps the current search hint.
        if (searchHintView != null && !TextUtils.isEmpty(hint)) {
            searchHintView.setText(hint);
        }
    }

    @Override
    public void showNewContentTips(String newContentTip) {
        // Cancelling fires onAnimationEnd, which hides the layout. That is why cancelling comes
        // before setVisibility, so the new tip stays visible.
        if (tipAnimatorSet != null && tipAnimatorSet.isRunning()) {
            tipAnimatorSet.cancel();
        }
        if (newContentTipsLayout != null && newContentTipsView != null && !TextUtils.isEmpty(newContentTip)) {
            newContentTipsLayout.setVisibility(View.VISIBLE);
            newContentTipsView.setText(newContentTip);
            // The strip height is used as the slide distance, so the text starts just above its
            // strip.
            int newContentLayoutHeight = (int) getResources().getDimension(R.dimen
                    .ll_recommend_list_new_content_tips_height);
            ObjectAnimator newContentTipsAnim1 = ObjectAnimator.ofFloat(newContentTipsView, "translationY", -newContentLayoutHeight, 0);
            newContentTipsAnim1.setDuration(400);
            ObjectAnimator newContentTipsAnim2 = ObjectAnimator.ofFloat(newContentTipsView, "alpha", 0.0f, 1.0f);
            newContentTipsAnim2.setDuration(500);
            ObjectAnimator newContentTipsAnim3 = ObjectAnimator.ofFloat(newContentTipsView, "translationY", 0, -newContentLayoutHeight);
            // Timeline: from 0 the text slides down over 400ms and fades in over 500ms. At 2200ms
            // it slides back up over 400ms and fades out over 500ms. At 2700ms the set ends and
            // the layout is hidden.
            newContentTipsAnim3.setStartDelay(2200);
            newContentTipsAnim3.setDuration(400);
            ObjectAnimator newContentTipsAnim4 = ObjectAnimator.ofFloat(newContentTipsView, "alpha", 1.0f, 0.0f);
            newContentTipsAnim4.setDuration(500);
            newContentTipsAnim4.setStartDelay(2200);
            tipAnimatorSet = new AnimatorSet();
            tipAnimatorSet.playTogether(newContentTipsAnim1, newContentTipsAnim2, newContentTipsAnim3,
                    newContentTipsAnim4);
            tipAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (newContentTipsLayout != null) {
                        newContentTipsLayout.setVisibility(View.GONE);
                    }
                }
            });
            tipAnimatorSet.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_search) {
            if (presenter != null) {
                // Only the search branch checks the presenter for null. The other entries call it
                // directly.
                presenter.openSearch();
            } else {
                DebugLog.error(TAG, "Recommend page search onClick error: mBookstorePresenter is null");
            }
        } else if (id == R.id.ll_category) {
            presenter.openCategory();
        } else if (id == R.id.ll_rank_list) {
            presenter.openRank();
        } else if (id == R.id.ll_boy) {
            presenter.openMaleTopic();
        } else if (id == R.id.ll_girl) {
            presenter.openFemaleTopic();
        } else if (id == R.id.iv_book_store_task_entry) {

            // Opening the task center also clears the pending reward dialog flag, so that dialog
            // does not show later in onTabShow.
            Intent toNUTaskCenter = new Intent(getActivity(), NewUserTaskCenterActivity.class);
            getActivity().startActivity(toNUTaskCenter);

            AppConfigStore.getInstance().setNeedShowNud(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchLayout = null;
        searchHintView = null;
        refreshLayout = null;
        if (bannerViewPager != null) {
            // The pager, adapter and presenter get release calls before their fields are cleared.
            // The plain views are simply set to null.
            bannerViewPager.release();
            bannerViewPager = null;
        }
        bannerDotLayout = null;
        categoryLayout = null;
        rankListLayout = null;
        boyLayout = null;
        girlLayout = null;
        loadingStatusView = null;
        newContentTipsLayout = null;
        newContentTipsView = null;
        taskEntryView = null;
        clickRefreshTipsLayout = null;
        if (recommendAdapter != null) {
            recommendAdapter.release();
            recommendAdapter = null;
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        pageVisible = false;
        currentBannerIndex = 0;
        if (bannerUrls != null) {
            bannerUrls.clear();
            bannerUrls = null;
        }
        bannerAdapter = null;
        // lastRefreshTime of 0 turns off the stale check, and bottom mode is cleared so the next
        // view starts with recommend pages.
        lastRefreshTime = 0;
        bottomRecommendMode = false;
        System.gc();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (presenter != null) {
                presenter.fetchNewData();
                updateLastRefreshTime();
                hideBannerTips(true);
                StatReporter.reportEventPair(getActivity(), "Click",
                        "name", "bookstore8");
            } else {
                DebugLog.error(TAG, "Recommend page refresh error: mBookstorePresenter is null");
            }
        }
    };

    private RefreshLayout.OnLoadMoreListener onLoadMoreListener = new RefreshLayout.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (presenter != null) {
                // Which list the next page comes from depends on whether the recommend pages have
                // already run out.
                if (bottomRecommendMode) {
                    presenter.loadBottomData();
                } else {
                    presenter.loadMoreData();
                }
            } else {
                DebugLog.error(TAG, "Recommend page load more error: mBookstorePresenter is null");
            }
        }
    };

    private RefreshLayout.OnInterruptDataRequestListener interruptDataRequestListener = new RefreshLayout
            .OnInterruptDataRequestListener() {
        @Override
        public void onInterruptStart() {
        }

        @Override
        public void onInterruptEnd() {
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            if (presenter != null) {
                // The adapter position is passed straight to the presenter, which resolves the
                // item.
                presenter.openRecommend(position);
            } else {
                DebugLog.error(TAG, "Recommend page item click error: mBookstorePresenter is null");
            }
        }
    };

    private RecommendAdapter.OnHeaderClickListener headerClickListener = new RecommendAdapter.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(View v, int position) {
            // Tapping an adapter header scrolls to the top and refreshes, as a tab reselect does.
            scrollToTopAndRefresh();
        }
    };

    private RecommendAdapter.OnSwipeDeleteListener swipeDeleteListener = new RecommendAdapter.OnSwipeDeleteListener() {
        @Override
        public void onDelete(int position) {
            // The presenter drops the item first, then the adapter. The notified row is one past
            // the data index; for example, deleting item 0 notifies row 1.
            if (presenter != null) {
                presenter.removeRecommend(position);
                if (recommendAdapter != null) {
                    recommendAdapter.removeItem(position);
                    recommendAdapter.notifyItemRemoved(position + 1);
                }
            } else {
                DebugLog.error(TAG, "Recommend page item delete error: mBookstorePresenter is null");
            }
        }
    };

    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
        @Override
        public void onReLoad() {
            // Shows the spinner again, then fetches new data and stamps the refresh time.
            if (presenter != null) {
                if (loadingStatusView != null) {
                    loadingStatusView.showLoading();
                }
                presenter.fetchNewData();
                updateLastRefreshTime();
            } else {
                DebugLog.error(TAG, "Recommend page reload refresh error: mBookstorePresenter is null");
            }
        }
    };

    /**
     * Pages over bannerUrls. With two or more URLs the count is Integer.MAX_VALUE, and each
     * position modulo the URL count picks a banner, so swiping appears endless.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        public static final int MAX_COUNT = Integer.MAX_VALUE;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For example, position 48 with 3 URLs gives index 0, and position 50 gives index 2.
            final int index = position % bannerUrls.size();
            String imagePath = bannerUrls.get(index);
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The same mipmap is used while loading and on failure.
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(imagePath)
                    .setPlaceholder(R.mipmap.loading_img_topic)
                    .setErrorResId(R.mipmap.loading_img_topic)
                    .setTarget(imageView)
                    .build();
            ImageLoader.getInstance().loadImage(getActivity(), imageRequest);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click passes the index computed for this page, captured when the page
                    // was built.
                    presenter.openBanner(index);
                }
            });
            // The page view must be added to the container here, and it is returned as the key
            // that isViewFromObject compares by identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Count is 0 with no URLs, 1 with a single banner (no looping and no dots), and
            // MAX_COUNT otherwise.
            return bannerUrls != null && bannerUrls.size() > 0 ? (bannerUrls.size() == 1 ? 1 : MAX_COUNT)
                    : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void updateLastRefreshTime() {
        // Called whenever this fragment starts a data request, so the two-hour check in onTabShow
        // measures from the latest one.
        lastRefreshTime = System.currentTimeMillis();
    }

    private void scrollToTopAndRefresh() {
        if (refreshLayout != null && presenter != null) {
            // The list always scrolls to the top. A fetch starts only when no refresh is running,
            // so repeated taps do not stack requests.
            refreshLayout.scrollToPosition(0);
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
                presenter.fetchNewData();
                updateLastRefreshTime();
            }
        } else {
            DebugLog.error(TAG, "Recommend page refresh error: mBookstorePresenter is null");
        }
    }

    /**
     * Full reload from scratch, skipped while a refresh is already running.
     */
    public void refreshAll() {
        if (presenter != null && refreshLayout != null && !refreshLayout.isRefreshing()) {
            // Banners, dots, pages and items are cleared before the spinner shows and refreshData
            // runs.
            resetViews();
            BookstoreCircleHelper.getInstance().reset();
            refreshLayout.setRefreshing(true);
            refreshLayout.scrollToPosition(0);
            presenter.refreshData();
            updateLastRefreshTime();
            // Clears the flag so onTabShow does not reload again for the same survey change.
            AppConfigStore.getInstance().setSurveyChanged(false);
        }
    }

    /**
     * The banners, page index, presenter data and adapter are cleared. Nothing happens without a presenter.
     */
    private void resetViews() {
        if (presenter != null) {
            // The pager adapter is detached before bannerUrls is emptied, so no page is built from
            // an empty list. The presenter's page index and list are reset along with the adapter.
            presenter.clearBanners();
            if (bannerViewPager != null) {
                bannerViewPager.stopAutoScroll();
                bannerViewPager.setAdapter(null);
            }
            if (bannerDotLayout != null) {
                bannerDotLayout.removeAllViews();
            }
            if (bannerUrls != null) {
                bannerUrls.clear();
            }
            presenter.resetCurrentPage();
            presenter.clearRecommends();
            if (recommendAdapter != null) {
                recommendAdapter.clearItems();
                recommendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only logged-in users are checked.
     */
    private void checkUserGifts() {
        boolean isLoggedIn = UserAccountManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            GetUserLevelInfo getUserLevelInfo = UserDataStore.getInstance().getUserLevelInfo();
            // Fetches gifts for users with a VIP level above 0 when more than a day has passed
            // since getLastLrt, compared in seconds. For example, a gap of 90,000 seconds is more
            // than 86,400 and triggers a fetch. The callback does nothing either way.
            if (getUserLevelInfo != null && getUserLevelInfo.vipLevel > 0 && (System.currentTimeMillis() / 1000) - AppConfigStore.getInstance().getLastLrt() > 24 * 3600) {
                GiftManager.getInstance().fetchUserGifts(true, new GiftManager.GiftCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * Turns the banner tip on, and the click tip off, only when fewer than two dismissals are
     * counted and more than three days have passed since the last one. For example, 1 dismissal
     * four days ago shows the tip; 2 dismissals never do.
     */
    private void updateRefreshTips() {
        int showCnt = AppConfigStore.getInstance().getBookstoreRefreshTipsCount();
        DebugLog.error("showRefreshTipsIfNeed", "showCnt:" + showCnt);
        if (showCnt < REFRESH_TIPS_MAX_COUNT) {
            long time = System.currentTimeMillis() - AppConfigStore.getInstance().getBookstoreRefreshTipsTime();
            DebugLog.error("showRefreshTipsIfNeed", "time:" + time + ",REFRESH_TIPS_SHOW_INTERVAL:" + REFRESH_TIPS_SHOW_INTERVAL);
            if (time > REFRESH_TIPS_SHOW_INTERVAL) {
                clickRefreshTipsLayout.setVisibility(View.GONE);
                bannerRedTipsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Count and timestamp are written together, so the three-day wait restarts from the latest
     * counted dismissal.
     */
    private void incrementRefreshTipsCount() {
        int showCnt = AppConfigStore.getInstance().getBookstoreRefreshTipsCount();
        AppConfigStore.getInstance().setBookstoreRefreshTipsCount(showCnt + 1);
        AppConfigStore.getInstance().setBookstoreRefreshTipsTime(System.currentTimeMillis());
    }

    /**
     * discarded is true for user dismissals (close button, tab reselect) and counts toward the
     * limit. It is false when toggleTips only swaps tips.
     */
    private void hideRefreshTips(boolean discarded) {
        if (clickRefreshTipsLayout != null) {
            clickRefreshTipsLayout.setVisibility(View.GONE);
        }

        if (discarded) {
            incrementRefreshTipsCount();
        }
    }

    /**
     * discarded is true for the close button and pull-to-refresh, and false when toggleTips only
     * swaps the tips.
     */
    private void hideBannerTips(boolean discarded) {
        if (bannerRedTipsLayout != null) {
            bannerRedTipsLayout.setVisibility(View.GONE);
        }

        if (discarded) {
            incrementRefreshTipsCount();
        }
    }

    /**
     * Moves the one visible tip between the banner and the click position as the user scrolls.
     * Each branch needs the other tip to be showing, so a tip that was dismissed stays hidden.
     */
    private void toggleTips(boolean isTop) {
        if (isTop && clickRefreshTipsLayout != null && clickRefreshTipsLayout.isShown()) {
            hideRefreshTips(false);
            bannerRedTipsLayout.setVisibility(View.VISIBLE);
        } else {
            if (!isTop && bannerRedTipsLayout != null && bannerRedTipsLayout.isShown()) {
                hideBannerTips(false);
                clickRefreshTipsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindTipViews() {

        if (clickRefreshTipsLayout != null) {
            // Both tip layouts share the same child ids, tv_message and iv_close, so one binding
            // pattern serves both.
            TextView messageView = (TextView) clickRefreshTipsLayout.findViewById(R.id.tv_message);
            messageView.setText(getString(R.string.tv_recommend_fragment_click_refresh));
            View closeBtn = clickRefreshTipsLayout.findViewById(R.id.iv_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRefreshTips(true);
                }
            });

            // Posted so it runs after layout, when the bookstore tab's center is known. The left
            // margin is the tab center x minus 32dp; for example, a center of 540px with 32dp =
            // 96px gives 444px.
            clickRefreshTipsLayout.post(new Runnable() {
                @Override
                public void run() {
                    PointF clickTabCenterPointF = TabMenusManagerProxy.getInstance().getTabMenuCenterPointF(TabConstants.TAB_ID_BOOKSTORE);
                    RelativeLayout.LayoutParams clickTabLayoutParams = (RelativeLayout.LayoutParams) clickRefreshTipsLayout.getLayoutParams();
                    clickTabLayoutParams.leftMargin = (int) (clickTabCenterPointF.x - DeviceUtils4.dipToPx(getActivity(), 32));
                    clickRefreshTipsLayout.setLayoutParams(clickTabLayoutParams);
                }
            });
        }

        if (bannerRedTipsLayout != null) {
            TextView messageView = (TextView) bannerRedTipsLayout.findViewById(R.id.tv_message);
            messageView.setText(getString(R.string.tv_recommend_fragment_banner_click_refresh));
            View closeBtn = bannerRedTipsLayout.findViewById(R.id.iv_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideBannerTips(true);
                }
            });
        }
    }

    /**
     * Estimates the scroll distance by treating each item above as the height of the first visible
     * child. For example, first visible position 3, child height 200px and top -50px gives 3 * 200
     * + 50 = 650. An empty list gives 0.
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        int offset = 0;
        View firstChild = recyclerView.getChildAt(0);
        if (firstChild != null) {
            int firstVisItemPos = refreshLayout.getRecyclerView().getLayoutManager().findFirstVisibleItemPosition();
            int relativeDis = -firstChild.getTop();
            offset = firstVisItemPos * firstChild.getHeight() + relativeDis;
        }
        return offset;
    }

    /**
     * The search background and the blank image fade together, using the same alpha.
     */
    private void setHeaderAlpha(float alpha) {
        if (searchBgView != null) {
            searchBgView.setAlpha(alpha);
        }
        if (blankImageView != null) {
            blankImageView.setAlpha(alpha);
        }
    }
}
