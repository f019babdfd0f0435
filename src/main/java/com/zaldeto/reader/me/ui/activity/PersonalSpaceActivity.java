/*
 * Shows the signed-in user's personal space: a header with profile details from the local
 * PersonInfoDAO and a paged list of the user's posts below it. Each onResume resets paging, fills
 * the header, and reads the newest cached page. That page goes through messageHandler as
 * MSG_LOCAL_DATA, which shows any cached items and then requests the first page from the network.
 * Network pages are saved back to the DynamicDAO cache on a QueueThreadPool worker and handed to
 * showDynamics as MSG_NETWORK_DATA. Paging state is kept in firstPage, lastCreateTime,
 * previousLastCreateTime, noMoreData and dynamicList, which are shared by the load, refresh,
 * load-more and failure paths.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.receiver.ImproveInfoReceiver;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.dynamic.DynamicAdapter;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.DynamicDisplayUtils;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetUserDynamicListParam;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.mapping.social.GetRoseTask;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.cachedb.DynamicDAO;
import com.zaldeto.reader.me.cachedb.DynamicEntity;
import com.zaldeto.reader.me.cachedb.PersonInfoDAO;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.presenter.LocationPresenter;
import com.zaldeto.reader.me.presenter.LocationPresenterImpl;
import com.zaldeto.reader.me.view.RoseTaskView;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.zaldeto.reader.me.ui.childview.ExpandableTagContainer;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.zaldeto.reader.me.ui.childview.PostGiftRoseInfoDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 个性空间
 */
public class PersonalSpaceActivity extends BaseFragmentActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadMoreListener, RoseTaskView {

    /**
     * Log tag for the request result lines written by the network callbacks in requestDynamicList.
     */
    public static final String TAG = PersonalSpaceActivity.class.getSimpleName();

    /**
     * Extra key written by startWithDynamicId and read in initData into targetDynamicId.
     */
    private static final String DYNAMIC_ID_KEY = "dynamicId";
    /**
     * MSG_LOCAL_DATA carries the cached first page and triggers a network request once it has been
     * handled.
     */
    private static final int MSG_LOCAL_DATA = 1;
    /**
     * MSG_NETWORK_DATA carries a page for showDynamics, whether it came from the server or from
     * the cache while offline.
     */
    private static final int MSG_NETWORK_DATA = 2;

    /**
     * 加载状态视图
     */
    private LoadingStatusView loadingStatusView = null;
    /**
     * 刷新控件
     */
    private RefreshLayout refreshLayout = null;
    /**
     * 动态列表
     * */
    private ArrayList<DynamicData> dynamicList = new ArrayList<>();

    /**
     * 需要定位到的动态id
     */
    private String targetDynamicId = null;

    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the activity.
     * Both loaders post here, so list and adapter changes happen on that thread rather than inside
     * the loader or network callback.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCAL_DATA:
                    ArrayList<DynamicData> localDynamics = (ArrayList<DynamicData>) msg.obj;
                    // The cached list replaces dynamicList even when it is empty, so
                    // requestDynamicList can see that nothing is on screen and show the loading
                    // view.
                    dynamicList = localDynamics;
                    if (dynamicList != null && dynamicList.size() > 0) {
                        hideLoading();
                        dynamicAdapter.setData(dynamicList);
                        dynamicAdapter.notifyDataSetChanged();
                    }

                    // The network request follows every local load, with or without cached items.
                    // onResume has reset lastCreateTime to 0, so this asks for the newest page.
                    requestDynamicList();
                    break;
                case MSG_NETWORK_DATA:
                    ArrayList<DynamicData> dynamics = (ArrayList<DynamicData>) msg.obj;
                    showDynamics(dynamics);
                    break;
            }
        }
    };

    /**
     * 动态适配器
     * */
    private DynamicAdapter dynamicAdapter;
    /**
     * 没有更多数据
     */
    private boolean noMoreData = false;
    /**
     * True until a first page has been shown or the failure path has fallen back to cached items;
     * onResume and the network-error reload set it back to true.
     */
    private boolean firstPage = true;
    /**
     * 分页条目数
     */
    private int pageSize = 15;
    /**
     * 上一页的最后一个lastCreateTime
     */
    private long lastCreateTime;
    /**
     * Cursor value from before the last refresh or page, restored when a refresh fails so
     * load-more continues from where it was.
     */
    private long previousLastCreateTime;

    /**
     * 头布局
     */
    private View headerView;
    private CircleImageView avatarView;
    private ImageView sexIcon;
    private TextView nicknameView;
    // 标签
    private ExpandableTagContainer tagContainer;
    private TextView addTagView;
    private View addTagContainer;
    // 背景区域
    private ImageView blurBackground;
    // 包含模糊背景的布局
    private LinearLayout personalInfoHeader;
    // 基本信息区域
    private LinearLayout personalInfoBase;
    private TextView ageView;
    private TextView starView;
    private LinearLayout locationLayout;
    private EmojiTextView introView;
    private TextView praiseCountView;

    private View noDataView;
    private TextView goToPublishView;

    private RelativeLayout dynamicOptions;
    private TextView publishButton;
    private TextView titleView;
    private ImageView maskView;

    private PersonInfoEntity userInfo;
    private PersonInfoDAO userInfoDao;
    private List<String> tagList;
    private LinearLayout navigationBar;

    private LinearLayout welfareHint;
    private ImageView welfareCloseButton;
    private ImageView releaseCloseButton;

    private ImageView statusBarView;
    private ImageButton backButton;
    /**
     * These three defaults are captured in initViews so restoreTopBar can undo what
     * showNoDataState changes.
     */
    private android.graphics.drawable.Drawable defaultBackIcon;
    private int defaultTitleVisibility;
    private int defaultPublishVisibility;

    /**
     * Lowers the in-memory post count when a post is deleted elsewhere; it is registered in
     * initData and unregistered in onDestroy.
     */
    private MyBroadcast deleteDynamicReceiver;
    private ImproveInfoReceiver improveInfoReceiver;

    private String userId;
    private DynamicDAO dynamicDao;
    private String avatarUrl;

    private LocationPresenter presenter;
    private LocationBean locationBean;

    private GetRoseTask roseTask;
    private LinearLayout publishPhotoLayout;
    private LinearLayout publishVoiceLayout;

    /**
     * The status bar is made translucent before the views are set up. initViews then ends by
     * calling initData, so receivers and DAOs only exist after every view has been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(PersonalSpaceActivity.this, true);
        initViews();
    }

    /**
     * A null context is ignored. No extras are added, so no post is scrolled to.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PersonalSpaceActivity.class);
        context.startActivity(intent);
    }

    /**
     * The id travels as an extra and is read in initData. scrollToTargetDynamic jumps to it the
     * first time a shown page contains it.
     */
    public static void startWithDynamicId(Context context, String dynamicId) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, PersonalSpaceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(DYNAMIC_ID_KEY, dynamicId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void initViews() {
        // Because the status bar is translucent, this spacer is sized to the status bar height so
        // the navigation bar below it is not covered.
        statusBarView = (ImageView) findViewById(R.id.iv_status_bar);
        if (statusBarView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DeviceUtils4.getStatusBarHeightInt(this));
            statusBarView.setLayoutParams(lp);
        }

        navigationBar = (LinearLayout) findViewById(R.id.ll_navigation_bar);

        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        releaseCloseButton = (ImageView) findViewById(R.id.iv_release_close);

        welfareHint = (LinearLayout) findViewById(R.id.ll_dynamic_welfare_hint);
        welfareHint.setOnClickListener(this);
        dynamicOptions = (RelativeLayout) findViewById(R.id.rl_dynamic_options);
        maskView = (ImageView) findViewById(R.id.iv_mask);
        publishButton = (TextView) findViewById(R.id.tv_publish_dynamic_btn);
        welfareCloseButton = (ImageView) findViewById(R.id.iv_close_welfare_hint);
        // Snapshot of the bar's initial look, taken before showNoDataState can change the icon or
        // the visibility.
        defaultBackIcon = backButton.getDrawable();
        defaultTitleVisibility = titleView.getVisibility();
        defaultPublishVisibility = publishButton.getVisibility();

        publishPhotoLayout = (LinearLayout) findViewById(R.id.ll_publish_photo);
        publishVoiceLayout = (LinearLayout) findViewById(R.id.ll_publish_voice);

        releaseCloseButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        publishPhotoLayout.setOnClickListener(this);
        publishVoiceLayout.setOnClickListener(this);

        welfareCloseButton.setOnClickListener(this);
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        // Progress indicator offsets are given in dp and converted to pixels for the current
        // screen density.
        refreshLayout.setProgressViewOffset(true, DeviceUtils4.dipToPx(ZaldeToApplication.getContext(), 40),
                DeviceUtils4.dipToPx(ZaldeToApplication.getContext(), 80));
        dynamicAdapter = new DynamicAdapter(this);
        dynamicAdapter.setDisplayMode(1);
        refreshLayout.setAdapter(dynamicAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // Tints the navigation bar as the list scrolls. The threshold is the navigation bar
        // height, read from resources on every scroll event.
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollDistance = getScrollDistance(recyclerView);
                float topDis = getResources().getDimension(R.dimen.activity_navigation_bar_height);
                // At or beyond one bar height the bar turns red; below it, the bar is transparent.
                if (scrollDistance >= topDis) {
                    updateTitleBar(true);
                } else {
                    updateTitleBar(false);
                }

                // Between one and two bar heights the alpha ramps from 0 to 1. With a 48px bar and
                // a scroll distance of 72px, alpha is (72-48)/48 = 0.5; outside that band alpha
                // stays at 1.
                if (scrollDistance >= topDis && scrollDistance <= 2 * topDis) {
                    float alpha = (scrollDistance - topDis) / topDis;
                    setTitleAlpha(alpha);
                } else {
                    setTitleAlpha(1.0f);
                }
            }
        });

        // Inflated without a parent and added below as the list header, so it takes adapter
        // position 0 ahead of the posts.
        headerView = LayoutInflater.from(this).inflate(R.layout.personal_space_header, null);

        avatarView = (CircleImageView) headerView.findViewById(R.id.civ_avatar);
        sexIcon = (ImageView) headerView.findViewById(R.id.iv_sex);
        nicknameView = (TextView) headerView.findViewById(R.id.tv_nickname);
        tagContainer = (ExpandableTagContainer) headerView.findViewById(R.id.container_person_tag);
        addTagView = (TextView) headerView.findViewById(R.id.tv_add_tag);
        addTagView.setOnClickListener(this);
        addTagContainer = headerView.findViewById(R.id.ll_add_tag_container);
        ageView = (TextView) headerView.findViewById(R.id.tv_age);
        starView = (TextView) headerView.findViewById(R.id.tv_star);

        locationLayout = (LinearLayout) headerView.findViewById(R.id.ll_location);
        locationLayout.setVisibility(View.GONE);

        introView = (EmojiTextView) headerView.findViewById(R.id.tv_intro);
        praiseCountView = (TextView) headerView.findViewById(R.id.tv_my_praise_count);

        blurBackground = (ImageView) headerView.findViewById(R.id.iv_blur_bg);
        personalInfoHeader = (LinearLayout) headerView.findViewById(R.id.ll_personal_info_header);
        personalInfoBase = (LinearLayout) headerView.findViewById(R.id.ll_personal_info_base);
        // 设置padding
        int statusbarHeiht = (int) (DeviceUtils4.getStatusBarHeightInt(this) + getResources().getDimension(R.dimen.activity_navigation_bar_height));
        int defaultPadding = (int) getResources().getDimension(R.dimen.dp_20);
        personalInfoBase.setPadding(0, statusbarHeiht + defaultPadding, 0, defaultPadding);
        personalInfoBase.setOnClickListener(this);

        // Footer shown when the first page is empty; it gets RecyclerView layout params here
        // because it was inflated without a parent.
        noDataView = LayoutInflater.from(this).inflate(R.layout.personal_space_no_data, null);
        goToPublishView = (TextView) noDataView.findViewById(R.id.tv_go_to_publish_dynamic);
        goToPublishView.setOnClickListener(this);
        if (noDataView != null) {
            noDataView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        refreshLayout.addHeaderView(headerView);

        // Runs after every view lookup, because initData paints blurBackground and registers
        // receivers whose callbacks touch these views.
        initData();
    }

    /**
     * Paints the header background with a per-weekday gradient. Subtracting one from
     * TimeUtils.getDayOfWeek makes case 0 pick the Sunday colors, through to case 6 for Saturday.
     * Any other value leaves both colors at 0, which is a fully transparent gradient.
     */
    public void setBlurBackground(ImageView view) {
        int startColor = 0;
        int endColor = 0;
        switch (TimeUtils.getDayOfWeek() - 1) {
            case 0:
                startColor = getResources().getColor(R.color.sun_start);
                endColor = getResources().getColor(R.color.sun_end);
                break;
            case 1:
                startColor = getResources().getColor(R.color.mon_start);
                endColor = getResources().getColor(R.color.mon_end);
                break;
            case 2:
                startColor = getResources().getColor(R.color.tue_start);
                endColor = getResources().getColor(R.color.tue_end);
                break;
            case 3:
                startColor = getResources().getColor(R.color.wed_start);
                endColor = getResources().getColor(R.color.wed_end);
                break;
            case 4:
                startColor = getResources().getColor(R.color.thu_start);
                endColor = getResources().getColor(R.color.thu_end);
                break;
            case 5:
                startColor = getResources().getColor(R.color.fri_start);
                endColor = getResources().getColor(R.color.fri_end);
                break;
            case 6:
                startColor = getResources().getColor(R.color.sat_start);
                endColor = getResources().getColor(R.color.sat_end);
                break;
            default:
                break;
        }
        setGradientBackground(view, startColor, endColor);
    }

    /**
     * Builds a left-to-right linear gradient from the two colors and sets it as the image. The
     * background resource is cleared so only the gradient is drawn.
     */
    private void setGradientBackground(ImageView view, int startColor, int endColor) {
        int[] colors = new int[] {startColor, endColor};

        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        view.setImageDrawable(shape);
        view.setBackgroundResource(0);
    }

    /**
     * Estimates how far the list has scrolled: first visible position times the height of the
     * first visible child, plus how much of that child is scrolled off the top. For example,
     * position 2, child height 300 and top -50 give 650. The estimate assumes rows as tall as that
     * child; an empty list gives 0.
     */
    private int getScrollDistance(RecyclerView scrollView) {
        // 获取滚动父控件RecyclerView的可视区域
        View c = scrollView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = refreshLayout.getRecyclerView().getLayoutManager().findFirstVisibleItemPosition();
        int top = -c.getTop();
        int itemHeight = c.getHeight();
        return firstVisiblePosition * itemHeight + top;
    }

    /**
     * The red bar and the alternate publish icon go together. The method returns early if any of
     * the three bar views was not found.
     */
    private void updateTitleBar(boolean toBeRed) {
        if (backButton == null || titleView == null || navigationBar == null) {
            return;
        }
        navigationBar.setBackgroundColor(toBeRed ? ContextCompat.getColor(this, R.color.global_theme_red)
                : ContextCompat.getColor(this, R.color.transparent));
        publishButton.setBackgroundResource(toBeRed ? R.mipmap.mine_space_release2
                : R.mipmap.mine_space_release);
    }

    /**
     * Guarded so a layout without the bar does not fail while scrolling.
     */
    private void setTitleAlpha(float alpha) {
        if (navigationBar != null) {
            navigationBar.setAlpha(alpha);
        }
    }

    /**
     * Reads the optional scroll target, registers both receivers, and builds the DAOs and the
     * location presenter. These must all exist before the first onResume uses userId, userInfoDao,
     * dynamicDao and presenter.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                targetDynamicId = bundle.getString(DYNAMIC_ID_KEY, null);
            }
        }

        // Registered before userInfo is loaded; the callback ignores broadcasts until onResume has
        // set it.
        registerDeleteReceiver();

        // Cached once here for DAO queries; requestDynamicList reads it again before each request.
        userId = UserDataStore.getInstance().getUserInfor().userId;

        locationBean = AppConfigStore.getInstance().getLocationInfo();
        // The activity is passed both as context and as the view, so results come back through
        // onPersonInfoLoaded and the other RoseTaskView callbacks.
        presenter = new LocationPresenterImpl(this, this, locationBean);

        dynamicDao = new DynamicDAO(this);
        userInfoDao = new PersonInfoDAO(this);

        // When the improve-info flow reports it was opened, the gift dialog is shown over this
        // screen; the closed event needs no action here.
        improveInfoReceiver = new ImproveInfoReceiver(new ImproveInfoReceiver.ImproveInfoListener() {
            @Override
            public void onImproveInfoOpened() {
                new PostGiftRoseInfoDialog(PersonalSpaceActivity.this).show();
            }

            @Override
            public void onImproveInfoClosed() {

            }
        });
        // Paired with the unregister call in onDestroy.
        registerReceiver(improveInfoReceiver, ImproveInfoReceiver.createPersonalSpaceFilter());

        // Needs the header views from initViews, which is why initData runs last there.
        setBlurBackground(blurBackground);
    }

    /**
     * On ACTION_DELETE_DYNAMIC, the in-memory diaryCount goes down by one. The change is not
     * written to PersonInfoDAO in this method, and the next onResume reloads userInfo from the
     * DAO.
     */
    private void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DELETE_DYNAMIC");
        deleteDynamicReceiver = new MyBroadcast();
        deleteDynamicReceiver.setListener(new MyBroadcast.OnReceiveListener() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                // The filter already limits the action, but the check also rejects a null intent.
                if (intent == null || !"ACTION_DELETE_DYNAMIC".equals(intent.getAction())) {
                    return;
                }
                if (userInfo == null) {
                    return;
                }

                // 动态数量减一
                userInfo.diaryCount = userInfo.diaryCount - 1;
            }
        });
        registerReceiver(deleteDynamicReceiver, filter);
    }

    /**
     * Every return to the screen restarts paging from the newest item. It fills the header from
     * the cached profile, asks the presenter for fresh details, and reloads the cached first page,
     * which in turn starts the network request through the handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        firstPage = true;
        lastCreateTime = 0;

        userInfo = userInfoDao.findByUserId(userId);
        onPersonInfoLoaded(userInfo);

        presenter.loadDetail();

        loadLocalDynamics();
        // Re-evaluated on each resume, because the welfare hint depends on the day and on whether
        // it was closed.
        updateTopState();
    }

    /**
     * Reads up to pageSize cached posts from cursor 0, parses each stored JSON blob and assigns
     * display types. The list is posted rather than shown directly, so it is handled after
     * onResume returns; an empty cache still posts an empty list.
     */
    private void loadLocalDynamics() {
        List<DynamicEntity> localDynamics = dynamicDao.queryRecent(userId, 0, pageSize);
        ArrayList<DynamicData> dynamics = new ArrayList<>();
        if (localDynamics != null && localDynamics.size() > 0) {
            for (int i = 0; i < localDynamics.size(); i++) {
                DynamicData data = JsonUtils.parseObject(localDynamics.get(i).data, DynamicData.class);
                dynamics.add(data);
            }
        }
        ArrayList<DynamicData> dynamicDatas = DynamicDisplayUtils.setDisplayTypes(dynamics);
        Message message = messageHandler.obtainMessage();
        message.what = MSG_LOCAL_DATA;
        message.obj = dynamicDatas;
        messageHandler.sendMessage(message);
    }

    /**
     * Offline, load-more falls back to older cached posts; online, it asks the server from the
     * current cursor.
     */
    private void loadDynamicPage() {
        if (!NetworkUtils.isNetworkAvailable(ZaldeToApplication.getContext())) {
            loadLocalMoreDynamics();
        } else {
            requestDynamicList();
        }
    }

    /**
     * Same parsing as loadLocalDynamics, but from lastCreateTime. It is posted as MSG_NETWORK_DATA
     * so showDynamics treats it as a load-more page and appends it.
     */
    private void loadLocalMoreDynamics() {
        List<DynamicEntity> localDynamics = dynamicDao.queryRecent(userId, lastCreateTime, pageSize);
        ArrayList<DynamicData> dynamics = new ArrayList<>();
        if (localDynamics != null && localDynamics.size() > 0) {
            for (int i = 0; i < localDynamics.size(); i++) {
                DynamicData data = JsonUtils.parseObject(localDynamics.get(i).data, DynamicData.class);
                dynamics.add(data);
            }
        }
        ArrayList<DynamicData> dynamicDatas = DynamicDisplayUtils.setDisplayTypes(dynamics);

        Message message = messageHandler.obtainMessage();
        message.what = MSG_NETWORK_DATA;
        message.obj = dynamicDatas;
        messageHandler.sendMessage(message);
    }

    /**
     * Requests one page starting at lastCreateTime. The full-screen loading view is shown, and the
     * navigation bar hidden, only for a first page with nothing already on screen; showDynamics or
     * the failure path undoes this.
     */
    private void requestDynamicList() {
        if (firstPage && (dynamicList == null || dynamicList.size() == 0)) {
            showLoading();
            navigationBar.setVisibility(View.GONE);
        }

        userId = UserDataStore.getInstance().getUserInfor().userId;

        GetUserDynamicListParam param = new GetUserDynamicListParam();
        param.qid = userId;
        param.lastCreateTime = lastCreateTime;
        param.pageSize = pageSize;

        // On success, the page gets its display types, is saved to the cache off the main thread,
        // and is posted as MSG_NETWORK_DATA. A finished activity, a null result or a missing body
        // is dropped silently.
        HttpResponseListener listener = new HttpResponseListener<DynamicListResult>(DynamicListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                onDynamicListResult((DynamicListResult) obj);
            }

            public void onDynamicListResult(DynamicListResult result) {
                if (ActivityUtils.isActivityFinished(PersonalSpaceActivity.this) ||
                            result == null || result.dataJson == null) {
                    return;
                }

                DebugLog.info(TAG, "result: " + result.toString());
                final ArrayList<DynamicData> dynamics = DynamicDisplayUtils.setDisplayTypes(result.dataJson.list);
                // The worker gets the same list that is posted for display; saveDynamics only
                // reads it.
                QueueThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveDynamics(dynamics);
                    }
                });

                Message message = messageHandler.obtainMessage();
                message.what = MSG_NETWORK_DATA;
                message.obj = dynamics;
                messageHandler.sendMessage(message);
            }

            // Always shows a toast with the reason, then tries to leave the list in a usable
            // state, depending on which kind of load failed.
            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (ActivityUtils.isActivityFinished(PersonalSpaceActivity.this)) {
                    return;
                }
                DebugLog.info(TAG, "result: " + result.toString());
                ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                if (firstPage || lastCreateTime == 0) {
                    // First load: if nothing is on screen, the error and no-data states are shown.
                    // Otherwise the cached items stay, and the cursor moves to the last cached
                    // createTime so load-more can page from the cache or the server.
                    if (firstPage) {
                        if (dynamicList == null || dynamicList.size() == 0) {
                            hideLoading();
                            showNetworkError();
                            showNoDataState();
                        } else {
                            hideLoading();
                            dynamicAdapter.setData(dynamicList);
                            dynamicAdapter.notifyDataSetChanged();
                            scrollToTargetDynamic();
                            DynamicData lastDynamic = dynamicList.get(dynamicList.size() - 1);
                            previousLastCreateTime = 0;
                            lastCreateTime = lastDynamic.createTime;
                            firstPage = false;
                        }
                    } else {
                        // Failed refresh: onRefresh zeroed the cursor, so the value it saved is
                        // restored before the refresh animation stops.
                        lastCreateTime = previousLastCreateTime;
                        refreshLayout.finishRefresh();
                    }
                } else {
                    // Failed load-more; refreshes the list and re-enables the load-more footer.
                    if (lastCreateTime != 0) {
                        dynamicAdapter.notifyDataSetChanged();
                        // Failed load-more: the cursor was not advanced, so it is kept as it is,
                        // and load-more stays enabled so the page can be tried again.
                        noMoreData = false;
                        refreshLayout.finishLoadMore(false, noMoreData);
                    }
                }
            }
        });
        DynamicApi.getUserDynamicList(listener, this, param);
    }

    /**
     * Syncs one server page into the cache. Rows whose (id, user) already exist are updated and
     * the rest are inserted. Each entity stores the whole post as JSON, keyed by id, with qid as
     * the owner and createTime for paging queries.
     */
    private void saveDynamics(ArrayList<DynamicData> dynamics) {
        List<DynamicEntity> newDatas = new ArrayList<>();
        List<DynamicEntity> cacheDatas = new ArrayList<>();
        List<DynamicEntity> deleteDatas = new ArrayList<>();
        for (int i = 0; i < dynamics.size(); i++) {
            DynamicData data = dynamics.get(i);
            DynamicEntity dynamicEntity = dynamicDao.findByDidAndUser(data.id, userId);
            DynamicEntity newEntity = new DynamicEntity();
            newEntity.did = data.id;
            newEntity.userId = data.qid;
            newEntity.data = JsonUtils.toJsonString(data);
            newEntity.createTime = data.createTime;

            if (dynamicEntity == null) {
                newDatas.add(newEntity);
            } else {
                cacheDatas.add(newEntity);
            }
        }

        // 删除本地缓存中落在本页相邻两条动态之间、已不在本页数据里的动态
        List<DynamicEntity> localDynamics = dynamicDao.findByUser(userId);
        // The page is expected newest first. A cached row whose createTime lies strictly between
        // two adjacent page items was not returned by the server and is deleted. For page times
        // [500, 300, 100], cached rows at 400 and 200 are removed; rows at 300, 600 or 50 stay. A
        // page of zero or one item deletes nothing.
        for (int i = 0; i < localDynamics.size(); i++) {
            DynamicEntity localEntity = localDynamics.get(i);
            for (int j = dynamics.size() - 1; j > 0; j--) {
                long createTime = localEntity.createTime;
                long datasCreateTime = dynamics.get(j).createTime;
                if (j != 0 && createTime > datasCreateTime &&
                        createTime < dynamics.get(j - 1).createTime) {
                    deleteDatas.add(localEntity);
                    break;
                }
            }
        }

        // Updates and inserts are applied before the deletions.
        dynamicDao.updateAll(cacheDatas);
        dynamicDao.saveAll(newDatas);
        dynamicDao.deleteAll(deleteDatas);
    }

    /**
     * Applies one page to the list. Whenever a page arrives, the loading view is hidden and the
     * normal top bar is restored. The branch depends on the cursor: 0 or firstPage replaces the
     * list, and anything else appends.
     */
    private void showDynamics(ArrayList<DynamicData> dynamics) {
        hideLoading();
        navigationBar.setVisibility(View.VISIBLE);
        restoreTopBar();
        if (firstPage || lastCreateTime == 0) {
            // An empty page only clears the list on the first load. There it also disables
            // load-more and shows the no-data footer; removing the footer first keeps it from
            // being added twice. An empty refresh keeps the current list.
            if (dynamics == null || dynamics.size() <= 0) {
                if (firstPage) {
                    if (dynamicList == null) {
                        dynamicList = new ArrayList<>();
                    }
                    dynamicList.clear();
                    refreshLayout.setLoadMoreEnable(false);
                    refreshLayout.getRecyclerView().removeFootView(noDataView);
                    refreshLayout.getRecyclerView().addFootView(noDataView);
                    dynamicAdapter.notifyDataSetChanged();
                }
            } else {
                if (dynamicList == null) {
                    dynamicList = new ArrayList<>();
                }

                // A non-empty first page or refresh replaces the contents of the shared
                // dynamicList and drops the no-data footer.
                refreshLayout.getRecyclerView().removeFootView(noDataView);
                dynamicList.clear();
                dynamicList.addAll(dynamics);
                dynamicAdapter.setData(dynamicList);
                dynamicAdapter.notifyDataSetChanged();
                scrollToTargetDynamic();
            }

            // The first load ends with firstPage false; a refresh instead stops both the refresh
            // and load-more indicators.
            if (firstPage) {
                hideLoading();
                firstPage = false;
            } else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true, false);
            }
        } else {
            if (lastCreateTime != 0) {
                // An empty load-more page means the end of the list has been reached.
                if (dynamics == null || dynamics.size() == 0) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    // If the page's last item is not older than the cursor, the page brings
                    // nothing new and is not appended. For example, with cursor 300, a page ending
                    // at 300 is skipped, while one ending at 250 is appended.
                    if (dynamics.get(dynamics.size() - 1).createTime >= lastCreateTime) {
                        refreshLayout.finishLoadMore(true, noMoreData);
                        dynamicAdapter.notifyDataSetChanged();
                    } else {
                        noMoreData = false;
                        refreshLayout.finishLoadMore(true, noMoreData);
                        dynamicList.addAll(dynamics);
                        dynamicAdapter.setData(dynamicList);
                        dynamicAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // The cursor moves to the last item of any non-empty page, and the old value is kept for
        // refresh failure. An empty page leaves the cursor unchanged.
        previousLastCreateTime = lastCreateTime;
        if (dynamics != null && dynamics.size() > 0) {
            lastCreateTime = dynamics.get(dynamics.size() - 1).createTime;
        }
    }

    @Override
    public void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    /**
     * The loading view is hidden first so the empty status replaces it.
     */
    @Override
    public void showEmpty() {
        if (loadingStatusView != null) {
            hideLoading();
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * Tapping the error page restarts paging from the newest item and requests it again.
     */
    @Override
    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    firstPage = true;
                    lastCreateTime = 0;
                    requestDynamicList();
                }
            });
        }
    }

    /**
     * Resets the publish icon to its untinted form and decides whether the welfare hint is shown.
     * When a rose task exists, the hint appears unless it was closed today. The release menu is
     * hidden in both non-matched branches.
     */
    private void updateTopState() {
        publishButton.setBackgroundResource(R.mipmap.mine_space_release);
        if (UserAccountManager.getInstance().isGenderMatched()) {
            welfareHint.setVisibility(View.GONE);
        } else {
            roseTask = RoseTaskManager.getInstance().getTask(1);
            if (roseTask != null) {
                long welfareTime = AppConfigStore.getInstance().getPersonalSpaceWelfareHintTime();
                if (welfareTime == 0 || !TimeUtils.isToday(welfareTime)) {
                    welfareHint.setVisibility(View.VISIBLE);
                } else {
                    welfareHint.setVisibility(View.GONE);
                }

                dynamicOptions.setVisibility(View.GONE);
            } else {
                welfareHint.setVisibility(View.GONE);
                dynamicOptions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header from the profile. userInfo is updated even when the activity is finishing,
     * but the views are not. A null entity leaves the header as it was.
     */
    @Override
    public void onPersonInfoLoaded(PersonInfoEntity entity) {
        userInfo = entity;
        if (isFinishing()) {
            return;
        }

        if (entity != null) {
            avatarUrl = entity.imageId;
            String nickname = TextUtils.isEmpty(entity.nickname) ? "" : entity.nickname;
            // The title is the nickname followed by the fixed suffix; an empty nickname yields the
            // suffix alone.
            titleView.setText(new StringBuffer().append(nickname).append("个性空间"));
            AvatarUtils.loadAvatar(this, avatarView, avatarUrl);
            // A sex value of 1 or 2 picks an icon; any other value hides it.
            if (entity.sex == 1) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.mipmap.boy_symbol);
            } else if (entity.sex == 2) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.mipmap.girl_symbol);
            } else {
                sexIcon.setVisibility(View.GONE);
            }

            nicknameView.setText(nickname);

            // Only the count is colored. For likeCount 12, "12" is red and the praise-count text
            // follows it in the default color.
            String praiseCount = "" + entity.likeCount;
            SpannableStringBuilder praiseCountStyle = new SpannableStringBuilder(praiseCount);
            praiseCountStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_FFED3426)), 0,
                    praiseCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            praiseCountStyle.append(getString(R.string.personal_space_my_praise_count));
            praiseCountView.setText(praiseCountStyle);

            // The birthday must be yyyy-MM-dd. Age is shown only when isPublic is 1, but the
            // zodiac is shown whenever an age can be computed. A parse failure leaves both views
            // untouched, and neither view is hidden here, so values from an earlier call remain.
            if (!TextUtils.isEmpty(entity.birthday)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date birthday = simpleDateFormat.parse(entity.birthday);
                    if (!TextUtils.isEmpty(TimeUtils.getAge(birthday))) {
                        if (entity.isPublic == 1) {
                            ageView.setText(TimeUtils.getAge(birthday) + getString(R.string.personal_space_age_text));
                            ageView.setVisibility(View.VISIBLE);
                        }
                        starView.setText(TimeUtils.getZodiac(birthday));
                        starView.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Tags are stored as Base64-encoded JSON. If decoding throws, the raw string is parsed
            // as JSON instead.
            String tagStr = entity.tag;
            try {
                tagStr = Base64FileUtil.decodeBase64ToString(tagStr);
            } catch (Exception ex) {
                // do nothing
            }
            // The old list is cleared before the reference is replaced with the newly parsed one.
            if (tagList != null) {
                tagList.clear();
            }
            tagList = JsonUtils.parseList(tagStr, String.class);
            // With tags present, the add-tag prompt is hidden and the tags are shown. Otherwise
            // only the prompt is visible.
            if (tagList != null && tagList.size() > 0) {
                addTagContainer.setVisibility(View.GONE);
                tagContainer.setVisibility(View.VISIBLE);
                tagContainer.removeAllViews();
                tagContainer.setTags(tagList);
                tagContainer.setOnTagClickListener(new ExpandableTagContainer.OnTagClickListener() {
                    @Override
                    public void onTagClick(View view, int dataPosition, int tagPosition) {
                        // Only tagPosition 0 opens the tag editor, which receives the current
                        // tags.
                        if (tagPosition == 0) {
                            Intent intent = new Intent(PersonalSpaceActivity.this, WritePersonalTagActivity.class);
                            intent.putStringArrayListExtra("tagList", (ArrayList<String>) tagList);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                addTagContainer.setVisibility(View.VISIBLE);
                tagContainer.setVisibility(View.GONE);
            }

            // An empty intro falls back to the default intro text.
            introView.setEmojiText(TextUtils.isEmpty(entity.personalIntro) ? getResources().getString(
                    R.string.personal_space_intro_default_text) : entity.personalIntro);
        }
    }

    /**
     * Empty callbacks required by RoseTaskView; this screen does not use these results.
     */
    @Override
    public void onAvatarsLoaded(List<AvatarListData> entities) {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onRoseTotalLoaded(int count) {

    }

    /**
     * Each time focus is gained, a one-shot layout listener sizes the gradient background to end
     * at the bottom of the info area. With header y 0, base y 0 and base height 400, the
     * background is 400px tall.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && blurBackground != null) {
            personalInfoBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 必须要在视图绘制完成，视图大小加载完毕之后在去设置高度
                    personalInfoBase.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Measured inside onGlobalLayout because positions and heights are only valid
                    // after layout. The listener removes itself first, so it runs once per
                    // registration.
                    int blurHeight = (int) (personalInfoHeader.getY() + personalInfoBase.getY() + personalInfoBase.getHeight());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, blurHeight);
                    blurBackground.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Routes clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_tag:
                startActivity(new Intent(PersonalSpaceActivity.this, WritePersonalTagActivity.class));
                break;
            // Besides opening the release menu, the header publish button reports a click
            // statistic; the no-data footer button only opens the menu.
            case R.id.tv_publish_dynamic_btn:
                showReleaseMenu();

                // 事件统计
                StatReporter.reportEventPair(this, "Click", "name", "roseclick2");
                break;
            case R.id.tv_go_to_publish_dynamic:
                showReleaseMenu();
                break;
            case R.id.iv_mask:
                hideReleaseMenu();
                break;
            // Users without a sex set are sent to the improve-info screen first; otherwise the
            // gift dialog opens directly.
            case R.id.ll_dynamic_welfare_hint:
                if (!UserAccountManager.getInstance().isSexSet()) {
                    ImproveInfoActivity.start(PersonalSpaceActivity.this, "ACTION_READER");
                } else {
                    new PostGiftRoseInfoDialog(PersonalSpaceActivity.this).show();
                }
                break;
            // Storing the close time hides the hint for the rest of the day, because
            // updateTopState and hideReleaseMenu check it with TimeUtils.isToday.
            case R.id.iv_close_welfare_hint:
                welfareHint.setVisibility(View.GONE);
                AppConfigStore.getInstance().setPersonalSpaceWelfareHintTime(System.currentTimeMillis());
                break;
            case R.id.iv_release_close:
                hideReleaseMenu();
                break;
            case R.id.ibtn_return:
                finish();
                break;
            case R.id.ll_personal_info_base:
                startActivity(new Intent(this, PersonalInfoActivity.class));
                break;
            // Both publish choices close the menu after starting their screen, so it is gone when
            // the user comes back.
            case R.id.ll_publish_photo:
                Intent dynamicIntent = new Intent(this, PublishDynamicActivity.class);
                startActivity(dynamicIntent);
                hideReleaseMenu();
                break;
            case R.id.ll_publish_voice:
                Intent voiceIntent = new Intent(this, PublishVoiceDynamicActivity.class);
                startActivity(voiceIntent);
                hideReleaseMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the menu and its mask, attaching the out animations. The welfare hint comes back only
     * if a rose task was found in updateTopState and the hint was not closed today.
     */
    private void hideReleaseMenu() {
        dynamicOptions.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);

        Animation animMenuOut = AnimationUtils.loadAnimation(this, R.anim.dd_menu_out);
        dynamicOptions.setAnimation(animMenuOut);

        Animation animMaskOut = AnimationUtils.loadAnimation(this, R.anim.dd_mask_out);
        maskView.setAnimation(animMaskOut);

        // 显示福利提示
        if (roseTask != null) {
            long welfareTime = AppConfigStore.getInstance().getPersonalSpaceWelfareHintTime();
            if (!TimeUtils.isToday(welfareTime)) {
                welfareHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the publish menu and its dimming mask, attaching the in animations; a tap on the mask
     * calls hideReleaseMenu.
     */
    private void showReleaseMenu() {
        dynamicOptions.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);

        Animation animMenuIn = AnimationUtils.loadAnimation(this, R.anim.dd_menu_in);
        dynamicOptions.setAnimation(animMenuIn);

        Animation animMaskIn = AnimationUtils.loadAnimation(this, R.anim.dd_mask_in);
        maskView.setAnimation(animMaskIn);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_space;
    }

    /**
     * Unregisters the two receivers that initData registered. The null checks cover a destroy
     * before initData ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (improveInfoReceiver != null) {
            unregisterReceiver(improveInfoReceiver);
        }

        if (deleteDynamicReceiver != null) {
            unregisterReceiver(deleteDynamicReceiver);
        }
    }

    /**
     * Scrolls once to the post named by startWithDynamicId. The row is offset by the navigation
     * bar height so it sits below the bar. The target is cleared after the first attempt, found or
     * not, so later pages do not jump.
     */
    private void scrollToTargetDynamic() {
        if (dynamicList == null || dynamicList.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(targetDynamicId)) {
            return;
        }

        for (int i = 0; i < dynamicList.size(); i++) {
            DynamicData data = dynamicList.get(i);
            if (targetDynamicId.equals(data.id)) {
                // 列表第0项是头布局
                refreshLayout.getRecyclerView().getLayoutManager()
                        .scrollToPositionWithOffset(i + 1, navigationBar.getHeight());
                break;
            }
        }

        targetDynamicId = null;
    }

    /**
     * Undoes showNoDataState by restoring the values captured in initViews.
     */
    private void restoreTopBar() {
        backButton.setImageDrawable(defaultBackIcon);
        titleView.setVisibility(defaultTitleVisibility);
        publishButton.setVisibility(defaultPublishVisibility);
    }

    /**
     * With no data, the bar stays visible over a plain page, so it switches to the black back icon
     * and hides the title and publish button.
     */
    private void showNoDataState() {
        navigationBar.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.mipmap.global_black_return);
        titleView.setVisibility(View.GONE);
        publishButton.setVisibility(View.GONE);
    }

    /**
     * Keeps the current cursor for the failure path, then zeroes it so the request fetches the
     * newest page and showDynamics replaces the list. The profile details are reloaded as well.
     */
    @Override
    public void onRefresh() {
        previousLastCreateTime = lastCreateTime;
        lastCreateTime = 0;
        requestDynamicList();

        presenter.loadDetail();
    }

    /**
     * A cursor of 0 means no page has been shown yet or a refresh is pending, so load-more just
     * ends its indicator.
     */
    @Override
    public void onLoadMore() {
        if (lastCreateTime == 0) {
            refreshLayout.finishLoadMore(true, false);
        } else {
            loadDynamicPage();
        }
    }

    /**
     * Integer constants in an annotation with source retention, so it is kept only in source and
     * not at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ListState {
        int STATE_NONE = 0;
        int STATE_ONE = 1;
        int STATE_TWO = 2;
        int STATE_THREE = 3;
        int STATE_FOUR = 4;
        int STATE_FIVE = 5;
        int STATE_SIX = 6;
    }
}
