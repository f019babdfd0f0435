package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicatorCustom;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetUserDynamicListParam;
import com.zaldeto.reader.me.mapping.social.ConcernUserParam;
import com.zaldeto.reader.me.mapping.social.GetPhotoListResult;
import com.zaldeto.reader.me.mapping.social.GetUserInfoParam;
import com.zaldeto.reader.me.mapping.social.GetUserInfoResult;
import com.zaldeto.reader.me.mapping.social.GetUserInfoWrapper;
import com.zaldeto.reader.me.mapping.social.GetUserPhotoListParam;
import com.zaldeto.reader.me.mapping.social.GetUserVoiceListParam;
import com.zaldeto.reader.me.mapping.social.GetVoiceListResult;
import com.zaldeto.reader.me.mapping.social.InviteAddTagParam;
import com.zaldeto.reader.me.mapping.social.PhotoListData;
import com.zaldeto.reader.me.mapping.social.UnConcernUserParam;
import com.zaldeto.reader.me.mapping.social.VoiceListData;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.cachedb.PersonInfoDAO;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.cachedb.RecommendFriendDao;
import com.zaldeto.reader.me.ui.childview.ExpandableTagContainer;
import com.zaldeto.reader.me.ui.fragment.UserSpaceAlbumFragment;
import com.zaldeto.reader.me.ui.fragment.UserSpaceMoodFragment;
import com.zaldeto.reader.me.ui.fragment.UserSpacePostFragment;
import com.zaldeto.reader.me.ui.fragment.UserSpaceVoiceFragment;
import com.zaldeto.reader.message.ui.activity.ChatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * One activity hosts the profile header, a four-tab ViewPager and a bottom bar. It also acts as
 * the click listener: a single switch on the view id routes both return buttons, the add-tag link,
 * the follow toggle and the chat entry.
 */
public class UserSpaceActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Tag used for every DebugLog call in this class.
     */
    public static final String TAG = UserSpaceActivity.class.getSimpleName();
    /**
     * Page size for the first-page mood request in loadDynamicList; the photo and voice requests
     * use their own literal sizes.
     */
    public static final int pageSize = 10;
    /**
     * 跳转到他人主页
     */
    public static void start(Context context, String qid) {
        // Only the qid extra is set, so initData leaves dynamicData and dynamicId null and the
        // mood fragment gets a null dynamicId.
        Intent intent = new Intent(context, UserSpaceActivity.class);
        intent.putExtra(extraQid, qid);
        context.startActivity(intent);
    }

    /**
     * 跳转到他人主页，直接进入到相应的动态
     */
    public static void start(Context context, String qid, String dynamicId) {
        // The dynamic id is passed by initTabs to UserSpaceMoodFragment.newInstance only; the
        // other three tabs do not receive it.
        Intent intent = new Intent(context, UserSpaceActivity.class);
        intent.putExtra(extraQid, qid);
        intent.putExtra(extraDynamicId, dynamicId);
        context.startActivity(intent);
    }
    /**
     * No qid extra is written here; initData takes userQid from dynamicData.qid instead. The
     * position is echoed back by onBackPressed under the same extra key, together with the
     * DynamicData, whose isFollow may have been changed by follow or unfollow.
     */
    public static void startForResult(Activity activity, int position, DynamicData dynamicData, int requestCode) {
        Intent intent = new Intent(activity, UserSpaceActivity.class);
        intent.putExtra(extraPosition, position);
        intent.putExtra(extraDynamicData, dynamicData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * info layout
     */
    private AppBarLayout appBarLayout;
    /**
     * After the first layout pass its height is set to the bottom edge of personalInfoLayout, and
     * every bind replaces its image with the weekday gradient.
     */
    private ImageView blurBackground;
    /**
     * Sized in initViews to the status bar height, so the header content starts below the
     * translucent status bar.
     */
    private ImageView statusBarView;
    private ImageButton returnButton;
    private TextView titleView;
    private LinearLayout personalInfoLayout;
    private CircleImageView avatarView;
    private ImageView sexView;
    private TextView nicknameView;
    private LinearLayout locationLayout;
    private TextView locationView;
    private TextView ageView;
    private TextView starView;
    private EmojiTextView introView;
    private ImageView goView;
    private TextView hisTagView;
    private ExpandableTagContainer tagContainer;
    private View addTagContainer;
    private TextView noTagHintView;
    private TextView addTagView;
    /**
     * 分隔线之下的部分
     */
    private LinearLayout viewPagerLayout;
    private TabIndicatorCustom tabIndicator;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private LoadingStatusView loadingStatusView;
    private ImageButton returnButton2;

    private LinearLayout bottomBar;
    private LinearLayout concernLayout;
    private LinearLayout goToChatLayout;
    private TextView concernView;

    /**
     * Four titles in a fixed order: mood, album, voice, post. Index i matches fragment i in
     * initTabs and count i in bindUserInfo, and the page listener relies on album being 1 and
     * voice being 2.
     */
    private ArrayList<String> tabTitles;
    /**
     * Tag strings decoded from the entity's tag field; rebuilt on every bind.
     */
    private List<String> tags;
    /**
     * Id of the profile being viewed. Every request, the cache file paths and the chat entry use
     * it.
     */
    private String userQid;
    /**
     * Not used for display; it is only carried from startForResult back to the caller in
     * onBackPressed.
     */
    private int position;
    /**
     * Set only by startForResult. Follow and unfollow update its isFollow, and its presence
     * decides whether onBackPressed sets a result.
     */
    private DynamicData dynamicData;
    /**
     * Reassigned from the intent in initData, where it can become null; initTabs checks it with
     * TextUtils.isEmpty, so null just selects the first tab.
     */
    private String fromSource = "";
    public static final String extraQid = "qid";
    public static final String extraPosition = "position";
    public static final String extraDynamicData = "dynamicData";
    /**
     * Read in initData and written by the three-argument start method.
     */
    private static final String extraDynamicId = "dynamicId";
    /**
     * Read in initData but not written by any start method in this class; the value "community"
     * opens the post tab.
     */
    private static final String extraFrom = "from";

    private String dynamicId = null;
    private PersonInfoDAO personInfoDao;
    /**
     * Null until the cache or the network supplies a profile. While it is null, loadUserInfo shows
     * the loading state and a failed request shows the error state. Once it is set, failures leave
     * the shown profile in place.
     */
    private PersonInfoEntity userInfo;

    /**
     * Together with the next flag, keeps each tab's analytics event to one report per activity
     * instance, however often the tab is selected.
     */
    private boolean albumTabReported = false;// 相册 是否 是 第一次选择 上报标记
    private boolean voiceTabReported = false;//声音 是否 是 第一次选择 上报标记
    /**
     * Set from UserAccountManager.isGenderMatched in initData; picks which of two event-name sets
     * each click report uses.
     */
    private boolean roseEnabled = false;
    /**
     * Last page selected in the pager; bindUserInfo reapplies it to the indicator after replacing
     * the tab titles.
     */
    private int currentPage = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_space;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar must be made translucent before initViews, because initViews offsets the
        // header and the second return button by the status bar height. initData runs last because
        // it binds data into the views that initViews looks up.
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(this, true);
        initViews();
        initData();
    }

    private void initViews() {
        // One measured height is reused for three offsets: the status bar spacer height, the info
        // block's top margin (added to the navigation bar height) and the second return button's
        // top margin.
        int statusBarHeight = DeviceUtils4.getStatusBarHeight(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        blurBackground = (ImageView) findViewById(R.id.iv_blur_bg);
        statusBarView = (ImageView) findViewById(R.id.iv_status_bar);
        LinearLayout.LayoutParams statusBarLayoutParams = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(statusBarLayoutParams);
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        returnButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        personalInfoLayout = (LinearLayout) findViewById(R.id.ll_personal_info_base);
        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) personalInfoLayout.getLayoutParams();
        // Pushes the info block below both the status bar and the toolbar. For example, a 72 px
        // status bar plus a 144 px navigation bar dimension gives a top margin of 216 px.
        infoLayoutParams.topMargin = (int) (statusBarHeight + getResources().getDimension(R.dimen.activity_navigation_bar_height));
        personalInfoLayout.setLayoutParams(infoLayoutParams);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        sexView = (ImageView) findViewById(R.id.iv_sex);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        locationView = (TextView) findViewById(R.id.tv_location);
        ageView  = (TextView) findViewById(R.id.tv_age);
        starView = (TextView) findViewById(R.id.tv_star);
        introView = (EmojiTextView) findViewById(R.id.tv_intro);
        goView = (ImageView) findViewById(R.id.iv_go);
        // INVISIBLE rather than GONE, so the arrow keeps its space in the row while not being
        // shown.
        goView.setVisibility(View.INVISIBLE);
        hisTagView = (TextView) findViewById(R.id.tv_his_tag_text);
        tagContainer = (ExpandableTagContainer) findViewById(R.id.container_person_tag);
        addTagContainer = findViewById(R.id.ll_add_tag_container);
        noTagHintView = (TextView) findViewById(R.id.tv_no_tag_hint);
        noTagHintView.setText(getString(R.string.user_space_no_tag_hint));
        addTagView = (TextView) findViewById(R.id.tv_add_tag);
        addTagView.setText(getString(R.string.user_space_addtag_text));
        addTagView.setOnClickListener(this);
        viewPagerLayout = (LinearLayout) findViewById(R.id.ll_viewpager);
        tabIndicator = (TabIndicatorCustom) findViewById(R.id.tabIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(0);
        // First of two page listeners on this pager. This one reports analytics and tracks
        // currentPage; the one added in initTabs forwards scroll events to the tab indicator. Both
        // receive every event.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the album (1) and voice (2) tabs report, each on its first selection. Mood
                // (0) and post (3) never report here.
                if (position == 1 && !albumTabReported) {
                    StatReporter.reportEventPair(UserSpaceActivity.this, "Click", "name", roseEnabled ? "roseclick7" : "roseclick102");
                    albumTabReported = true;
                } else if (position == 2 && !voiceTabReported) {
                    StatReporter.reportEventPair(UserSpaceActivity.this, "Click", "name", roseEnabled ? "roseclick8" : "roseclick103");
                    voiceTabReported = true;
                }
                // Updated on every selection, including the ones that report nothing.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        concernLayout = (LinearLayout) findViewById(R.id.ll_concern);
        concernLayout.setOnClickListener(this);
        goToChatLayout = (LinearLayout) findViewById(R.id.ll_go_to_chat);
        goToChatLayout.setOnClickListener(this);
        concernView = (TextView) findViewById(R.id.tv_concern);
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        returnButton2 = (ImageButton) findViewById(R.id.ibtn_return2);
        returnButton2.setOnClickListener(this);
        CoordinatorLayout.LayoutParams return2LayoutParams = (CoordinatorLayout.LayoutParams) returnButton2.getLayoutParams();
        // The second return button is only visible in the error state, when the app bar with the
        // first button is hidden. The margin keeps it clear of the translucent status bar.
        return2LayoutParams.topMargin = statusBarHeight;
        returnButton2.setLayoutParams(return2LayoutParams);

        // Posted so that it runs after layout, when getBottom has a real value. The bottom is
        // measured from the parent's top and includes the top margin set above, so the gradient
        // spans status bar, toolbar and info block. For example, a 216 px margin plus a 400 px
        // block gives a 616 px tall background.
        personalInfoLayout.post(new Runnable() {
            @Override
            public void run() {
                CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, personalInfoLayout.getBottom());
                blurBackground.setLayoutParams(params);
            }
        }); //获取 布局控件 到父控件 顶部的  距离 去设置校对  自己的 背景大小  (坑)
    }

    private void initData() {
        // Created here and closed in onDestroy; the pool-thread saves in this class check it for
        // null before use.
        personInfoDao = new PersonInfoDAO(this);
        roseEnabled = UserAccountManager.getInstance().isGenderMatched();
        Intent intent = getIntent();
        // All id reading, tab creation, cache lookup and the network request happen only when an
        // intent is present.
        if (intent != null) {
            userQid = intent.getStringExtra(extraQid);
            position = intent.getIntExtra(extraPosition, 0);
            dynamicData = intent.getParcelableExtra(extraDynamicData);
            dynamicId = intent.getStringExtra(extraDynamicId);
            fromSource = intent.getStringExtra(extraFrom);
            // A passed DynamicData wins over the qid extra, which startForResult does not set
            // anyway.
            if (dynamicData != null) {
                userQid = dynamicData.qid;
            }
            // Must run before bindUserInfo. bindUserInfo rebuilds the indicator from tabTitles,
            // and until initTabs fills that list the zero placeholders are not replaced with
            // counts.
            initTabs();

            // A cached profile is bound at once. Because userInfo is then non-null, loadUserInfo
            // skips the loading state and the request only refreshes what is already shown.
            userInfo = personInfoDao.findByUserId(userQid);
            if (userInfo != null) {
                bindUserInfo(userInfo);
            }
            // The network request is always made, with or without a cached copy.
            loadUserInfo(userQid);
        }
        // For the ids "294" and "295" the chat entry and the divider above it are removed;
        // bindUserInfo also gives these same two ids a fixed intro text.
        if (!TextUtils.isEmpty(userQid) && (userQid.equals("294") || userQid.equals("295"))) {
            goToChatLayout.setVisibility(View.GONE);
            View viewDividerBottom = findViewById(R.id.view_divider_bottom);
            if (viewDividerBottom != null) {
                viewDividerBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 当前查看的 用户性别
     * @return 0 未知, 1 男 ， 2 女
     */
    public int getUserSex() {
        // Returns 0 while no profile is loaded, and updateBottomBar compares this value directly
        // with the viewer's own sex.
        return userInfo != null ? userInfo.sex : 0;
    }

    /**
     * @return false 不能发出邀请 ， true 能发出邀请
     */
    public boolean canInvite(String userID) {
        // Reads the time stored by the add-tag click, kept under the MD5 hex of the user id, and
        // checks it against a 3-day window through TimeUtils.isWithinLastDays. bindUserInfo uses
        // the result to disable the invite link.
        long invitetime= AppConfigStore.getInstance().getLongByKey(Md5Utils.md5Hex(userID));
        return !TimeUtils.isWithinLastDays(invitetime, 3);
    }

    /**
     * Builds the four fragments and titles once per activity, with every count shown as "0" until
     * bindUserInfo supplies real numbers. The viewer's own page listener is added last.
     */
    private void initTabs() {
        ArrayList<Fragment> fragmentlist = new ArrayList<>();
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.user_space_mood_text));
        tabTitles.add(getString(R.string.user_space_album_text));
        tabTitles.add(getString(R.string.user_space_voice_text));
        tabTitles.add(getString(R.string.user_space_post_text));//tab -- 帖子

        // Placeholder counts in the same order as the titles; bindUserInfo later replaces them
        // with the diary, photo, voice and post counts.
        ArrayList<String> numsList = new ArrayList<>();
        numsList.add(String.valueOf(0));
        numsList.add(String.valueOf(0));
        numsList.add(String.valueOf(0));
        numsList.add(String.valueOf(0));

        ArrayList<TabIndicatorCustom.CustomTabTitle> dataList = new ArrayList<>();
        if (tabTitles != null && tabTitles.size() > 0) {
            for (int i = 0; i < tabTitles.size(); i++) {
                TabIndicatorCustom.CustomTabTitle title = new TabIndicatorCustom.CustomTabTitle(tabTitles.get(i), 0, numsList.get(i));
                dataList.add(title);
            }
        }

        fragmentlist.add(UserSpaceMoodFragment.newInstance(userQid, dynamicId));
        fragmentlist.add(UserSpaceAlbumFragment.newInstance(userQid));
        fragmentlist.add(UserSpaceVoiceFragment.newInstance(userQid));
        fragmentlist.add(UserSpacePostFragment.newInstance(userQid));
        // The adapter must be set on the pager before tabIndicator.setViewPager and setTitle, so
        // the indicator is bound to a pager that already has its four pages.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentlist, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(dataList);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Opening from the community source selects the post tab at index 3; every other source,
        // including a null one, selects the mood tab.
        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("community")) {
            viewPager.setCurrentItem(3);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Shows the loading state only when there is no cached profile. On success it builds the
     * entity, binds it, shows the content and persists it on a pool thread. On failure it shows
     * the retry state only when nothing was cached, so a cached profile stays visible offline.
     */
    private void loadUserInfo(String qid) {
        if (userInfo == null) {
            showLoading();
        }
        GetUserInfoParam param = new GetUserInfoParam();
        param.qid = qid;
        HttpResponseListener<GetUserInfoResult> responseListener = new HttpResponseListener<GetUserInfoResult>(GetUserInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                onUserInfoLoaded((GetUserInfoResult) response);
            }

            public void onUserInfoLoaded(GetUserInfoResult result) {
                // The response can arrive after the activity is finished; returning early keeps
                // the callback away from views that are gone.
                if (ActivityUtils.isActivityDestroyed((UserSpaceActivity.this))) {
                    return;
                }
                // A response without dataJson changes nothing on screen and writes nothing to the
                // cache.
                if (result != null && result.dataJson != null) {
                    userInfo = buildUserInfo(userQid, result.dataJson);
                    bindUserInfo(userInfo);
                    showContent();
                    // The save runs off the UI thread and reads the userInfo field when the task
                    // runs, not when it is queued.
                    DefaultThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            personInfoDao.saveOrUpdate(userInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (ActivityUtils.isActivityDestroyed((UserSpaceActivity.this))) {
                    return;
                }
                DebugLog.info(TAG, "result: " + result.getReason());
                // Once a profile is on screen, a failed refresh is only logged.
                if (userInfo == null) {
                    showError();
                }
            }
        });
        SocialApi.getUserInfo(responseListener, this, param);
    }

    /**
     * Copies the server wrapper into a cache entity keyed by currentQid, not by any id in the
     * wrapper. It returns null without reading the wrapper when currentQid is empty.
     */
    private PersonInfoEntity buildUserInfo(String currentQid, GetUserInfoWrapper wrapper) {
        PersonInfoEntity info = null;
        if (!TextUtils.isEmpty(currentQid)) {
            info = new PersonInfoEntity();
            info.userId = currentQid;
            info.imageId = wrapper.imageid;
            info.nickname = wrapper.nickname;
            info.sex = wrapper.sex;
            info.address = wrapper.locationCity;
            info.intro = wrapper.intro;
            info.personalIntro = wrapper.personalIntro;
            // The entity stores follow state as an int; the rest of this class tests isFollow == 1
            // for followed and writes 1 or 0.
            if (wrapper.isFollow) {
                info.isFollow = 1;
            } else {
                info.isFollow = 0;
            }
            info.tag = wrapper.tag;
            // The year-public flag: bindUserInfo shows the age only when it equals 1.
            info.isPublic = wrapper.yearPublic;
            info.followCount = wrapper.followCount;
            info.diaryCount = wrapper.diaryCount;
            info.photoCount = wrapper.photoCount;
            info.voiceCount = wrapper.voiceCount;
            info.bookCount = wrapper.bookCount;
            info.birthday = wrapper.birthday;
            info.communityPostCount = wrapper.communityPostCount;
        }
        return info;
    }

    /**
     * Called with the cached entity and after each successful load or refresh. It stores info as
     * userInfo, so the click handlers act on the profile being displayed. It fills the title,
     * avatar, sex icon, gradient, age, zodiac, location, intro, follow label, tags and tab counts.
     * A null info changes nothing.
     */
    private void bindUserInfo(PersonInfoEntity info) {
        if (info != null) {
            userInfo = info;
            String nickname = "";
            if (!TextUtils.isEmpty(info.nickname)) {
                nickname = info.nickname;
            }
            // The title is the nickname followed by a fixed suffix; with no nickname, only the
            // suffix is shown.
            titleView.setText(new StringBuffer().append(nickname).append(getString(R.string.user_space_info_tool_bar_title)));
            AvatarUtils.loadAvatarWithSex(this, avatarView, info.imageId, info.sex);
            // The sex code follows getUserSex: 1 shows the boy symbol, 2 shows the girl symbol,
            // and any other value hides the icon.
            if (info.sex == 1) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.mipmap.boy_symbol);
            } else if (info.sex == 2) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.mipmap.girl_symbol);
            } else {
                sexView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(info.imageId) && info.sex == 2) {
            }

            applyWeekdayGradient(blurBackground);

            // The birthday must be in yyyy-MM-dd form, for example "1995-03-21". The zodiac is
            // shown whenever an age can be computed, but the age only when isPublic is 1. On a
            // parse failure the exception is printed and both views keep their previous state.
            if (!TextUtils.isEmpty(info.birthday)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = format.parse(info.birthday);
                    if (!TextUtils.isEmpty(TimeUtils.getAge(date))) {
                        if (info.isPublic == 1) {
                            ageView.setText(TimeUtils.getAge(date) + getString(R.string.user_space_age_text));
                            ageView.setVisibility(View.VISIBLE);
                        }
                        starView.setText(TimeUtils.getZodiac(date));
                        starView.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            nicknameView.setText(nickname);
            // An empty address hides the whole location row rather than showing an empty label.
            if (TextUtils.isEmpty(info.address)) {
                locationLayout.setVisibility(View.GONE);
            } else {
                locationLayout.setVisibility(View.VISIBLE);
                locationView.setText(info.address);
            }
            // The same two ids as in initData get a fixed intro text. Everyone else gets their
            // personal intro, or a default text when it is empty.
            if (!TextUtils.isEmpty(userQid) && (userQid.equals("294") || userQid.equals("295"))) {
                introView.setEmojiText(getString(R.string.tv_recommend_dynamic_official_intro));
            } else {
                introView.setEmojiText(TextUtils.isEmpty(info.personalIntro) ? getResources().getString(R.string.personal_space_intro_default_text) : info.personalIntro);
            }

            // The label follows the stored follow state; the follow and unfollow calls set it
            // again after a successful request.
            if (info.isFollow == 1) {
                concernView.setText(getString(R.string.user_space_concern_already_text));
            } else {
                concernView.setText(getString(R.string.user_space_concern_unconcern_text));
            }
            // Only sex 2 changes this label; for other values it keeps the layout's text.
            if (info.sex == 2) {
                hisTagView.setText(getString(R.string.user_space_female_tag));
            }
            // The tag field is decoded from Base64 before being parsed as a JSON list of strings.
            // If decoding throws, tagJson keeps the raw value and that is parsed instead.
            String tagJson = info.tag;
            try {
                tagJson = Base64FileUtil.decodeBase64ToString(tagJson);
            } catch (Exception e) {

            }
            if(tags!=null){
                tags.clear();
            }
            tags = JsonUtils.parseList(tagJson, String.class);
            // When tags exist, the tag view is rebuilt from scratch by clearing its children
            // before setTags, so repeated binds do not stack tags.
            if (tags != null && tags.size() > 0) {
                addTagContainer.setVisibility(View.GONE);
                tagContainer.setVisibility(View.VISIBLE);
                tagContainer.removeAllViews();
                tagContainer.setIfNeedAddTag(false);
                tagContainer.setTags(tags);
            } else {
                addTagContainer.setVisibility(View.VISIBLE);
                tagContainer.setVisibility(View.GONE);

                UserInfor myInfor = UserDataStore.getInstance().getUserInfor();
                if (!canInvite(info.userId)) {
                    addTagView.setEnabled(false);
                    addTagView.setText(getString(R.string.user_space_invited));
                }
                if ( myInfor != null && info.sex == myInfor.sex) {
                    addTagView.setVisibility(View.GONE);
                    noTagHintView.setVisibility(View.GONE);
                    findViewById(R.id.tv_no_tag_hint2).setVisibility(View.VISIBLE);
                }
            }
            // Counts in the same order as tabTitles: diary, photo, voice, community post.
            ArrayList<String> numsList = new ArrayList<>();
            numsList.add(String.valueOf(info.diaryCount));
            numsList.add(String.valueOf(info.photoCount));
            numsList.add(String.valueOf(info.voiceCount));
            numsList.add(String.valueOf(info.communityPostCount));

            ArrayList<TabIndicatorCustom.CustomTabTitle> dataList = new ArrayList<>();
            if (tabTitles != null && tabTitles.size() > 0) {
                for (int i = 0; i < tabTitles.size(); i++) {
                    TabIndicatorCustom.CustomTabTitle title = new TabIndicatorCustom.CustomTabTitle(tabTitles.get(i), 0, numsList.get(i));
                    dataList.add(title);
                }
            }
            // After the titles are replaced, onPageSelected with currentPage marks the tab the
            // pager is actually on.
            tabIndicator.setTitle(dataList);
            tabIndicator.onPageSelected(currentPage);
        }
    }

    /**
     * Picks a gradient pair by weekday, with index 0 meaning Sunday as the case comments say. For
     * example, a getDayOfWeek value of 2 becomes index 1 and the Monday colors. Any index outside
     * 0 to 6 leaves both colors at 0, which as ARGB is fully transparent.
     */
    private void applyWeekdayGradient(ImageView blurBackground) {
        int dayOfWeek = TimeUtils.getDayOfWeek() - 1;
        int startColor = 0;
        int endColor = 0;
        switch (dayOfWeek) {
            case 0://周日
                startColor = getResources().getColor(R.color.sun_start);
                endColor = getResources().getColor(R.color.sun_end);
                break;
            case 1://周一
                startColor = getResources().getColor(R.color.mon_start);
                endColor = getResources().getColor(R.color.mon_end);
                break;
            case 2://周二
                startColor = getResources().getColor(R.color.tue_start);
                endColor = getResources().getColor(R.color.tue_end);
                break;
            case 3://周三
                startColor = getResources().getColor(R.color.wed_start);
                endColor = getResources().getColor(R.color.wed_end);
                break;
            case 4://周四
                startColor = getResources().getColor(R.color.thu_start);
                endColor = getResources().getColor(R.color.thu_end);
                break;
            case 5://周五
                startColor = getResources().getColor(R.color.fri_start);
                endColor = getResources().getColor(R.color.fri_end);
                break;
            case 6://周六
                startColor = getResources().getColor(R.color.sat_start);
                endColor = getResources().getColor(R.color.sat_end);
                break;
        }
        setGradientBackground(blurBackground, startColor, endColor);
    }

    /**
     * Builds a left-to-right linear gradient and sets it as the image. Clearing the background
     * drawable leaves only the gradient visible.
     */
    private void setGradientBackground(ImageView blurBackground, int startColor, int endColor) {
        int[] colors = new  int[]{startColor, endColor};
        GradientDrawable gradientDrawable =  new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        blurBackground.setImageDrawable(gradientDrawable);
        blurBackground.setBackgroundDrawable(null);
    }

    /**
     * Sends a follow request. The label changes only after the server answers. On success,
     * isFollow becomes 1 in userInfo, in the stored entity and in dynamicData, a toast is shown,
     * and any RecommendFriendDao listener is told the follow state changed. A failure shows the
     * server's reason.
     */
    private void concernUser() {
        ConcernUserParam param = new ConcernUserParam();
        param.qid = userQid;
        HttpResponseListener<CommonNoDataResult> responseListener = new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object response) {
                        onConcernSuccess((CommonNoDataResult) response);
                    }

                    public void onConcernSuccess(CommonNoDataResult result) {
                        if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                            return;
                        }
                        // Success is counted only when dataJson is present; any other response
                        // leaves every state unchanged.
                        if (result != null && result.dataJson != null) {
                            userInfo.isFollow = 1;
                            DefaultThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (personInfoDao != null){
                                        personInfoDao.saveOrUpdate(userInfo);
                                    }
                                }
                            });
                            if (dynamicData != null) {
                                dynamicData.isFollow = true;
                            }
                            concernView.setText(getString(R.string.user_space_concern_already_text));
                            ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.user_space_concern_success_text));
                            // The listener receives a new DynamicData carrying only the qid, not
                            // the one passed in through the intent.
                            if (RecommendFriendDao.getInstance().getListener() != null) {
                                DynamicData dd = new DynamicData();
                                dd.qid = userQid;
                                RecommendFriendDao.getInstance().getListener().onConcernChanged(dd, true);
                            }
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                            return;
                        }
                        DebugLog.info(TAG, "result: " + result.getReason());
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
                    }
                });
        SocialApi.concernUser(responseListener, this, param);
    }

    /**
     * Mirror of concernUser: on success it sets isFollow to 0 and dynamicData.isFollow to false,
     * restores the follow label and notifies the listener with false.
     */
    private void unconcernUser() {
        UnConcernUserParam param = new UnConcernUserParam();
        param.qid = userQid;
        HttpResponseListener<CommonNoDataResult> responseListener = new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                onUnconcernSuccess((CommonNoDataResult) response);
            }

            public void onUnconcernSuccess(CommonNoDataResult result) {
                if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                    return;
                }
                if (result != null && result.dataJson != null) {
                    userInfo.isFollow = 0;
                    DefaultThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (personInfoDao != null){
                                personInfoDao.saveOrUpdate(userInfo);
                            }
                        }
                    });
                    if (dynamicData != null) {
                        dynamicData.isFollow = false;
                    }
                    concernView.setText(getString(R.string.user_space_concern_unconcern_text));
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.me_concern_unconcern_success_hint));
                    if (RecommendFriendDao.getInstance().getListener() != null) {
                        DynamicData dd = new DynamicData();
                        dd.qid = userQid;
                        RecommendFriendDao.getInstance().getListener().onConcernChanged(dd, false);
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                    return;
                }
                // Logs the full failure object, while the toast shows only its reason.
                DebugLog.info(TAG, "result: " + result.toString());
                ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
            }
        });
        SocialApi.unConcernUser(responseListener, this, param);
    }

    /**
     * Added in initTabs after the indicator is bound. It forwards every scroll, selection and
     * state callback so the indicator follows swipes as well as taps.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            tabIndicator.onPageScrolled(i, v, i2);
        }

        @Override
        public void onPageSelected(int i) {
            tabIndicator.onPageSelected(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            tabIndicator.onPageScrollStateChanged(i);
        }
    };

    /**
     * One of three screen states. Loading hides the header, the pager and the bottom bar, as does
     * the error state; only the error state shows the second return button.
     */
    private void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
        setContentVisible(false);
        setReturnButton2Visible(false);
    }

    private void showContent() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
        setContentVisible(true);
        setReturnButton2Visible(false);
    }

    private void showError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            // The retry calls loadUserInfo with the same id. Since userInfo is still null there,
            // the loading state is shown again before the request goes out.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    loadUserInfo(userQid);
                }
            });
        }
        setContentVisible(false);
        setReturnButton2Visible(true);
    }

    /**
     * 动态文件的路径
     */
    public String getDynamicCachePath(String qid) {
        String dynamicCachePath = "";
        if (qid != null) {
            String path = Md5Utils.md5Hex(qid) + ".json";
            dynamicCachePath = AppConstants.userSpaceMoodDir + path;
        }
        return dynamicCachePath;
    }

    /**
     * 相册文件的路径
     */
    public String getPhotoCachePath(String qid) {
        String photoCachePath = "";
        if (qid != null) {
            String path = Md5Utils.md5Hex(qid) + ".json";
            photoCachePath = AppConstants.userSpaceAlbumDir + path;
        }
        return photoCachePath;
    }

    /**
     * 声音文件的路径
     */
    public String getVoiceCachePath(String qid) {
        String voiceCachePath = "";
        if (qid != null) {
            String path = Md5Utils.md5Hex(qid) + ".json";
            voiceCachePath = AppConstants.userSpaceVoiceDir + path;
        }
        return voiceCachePath;
    }

    /**
     * Runs on a pool thread and builds the path from the userQid field at run time. A non-empty
     * list is written as JSON bytes in the platform default charset. A null or empty list deletes
     * the file, so an old list does not outlive an empty one; the photo and voice versions below
     * follow the same rule.
     */
    public void cacheDynamicList(final ArrayList<DynamicData> dynamicList) {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (dynamicList != null && dynamicList.size() > 0) {
                    String content = JsonUtils.listToJsonString(dynamicList);

                    byte[] contentData = content.getBytes();
                    SdCardFileUtils.writeSdFileBytes(getDynamicCachePath(userQid), contentData);
                } else {
                    SdCardFileUtils.deleteSdFile(getDynamicCachePath(userQid));
                }
            }
        });
    }

    public void cachePhotoList(final List<PhotoListData> photoList) {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (photoList != null && photoList.size() > 0) {
                    String content = JsonUtils.listToJsonString(photoList);

                    byte[] contentData = content.getBytes();
                    SdCardFileUtils.writeSdFileBytes(getPhotoCachePath(userQid), contentData);
                } else {
                    SdCardFileUtils.deleteSdFile(getPhotoCachePath(userQid));
                }
            }
        });
    }

    public void cacheVoiceList(final List<VoiceListData> voiceList) {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (voiceList != null && voiceList.size() > 0) {
                    String content = JsonUtils.listToJsonString(voiceList);

                    byte[] contentData = content.getBytes();
                    SdCardFileUtils.writeSdFileBytes(getVoiceCachePath(userQid), contentData);
                } else {
                    SdCardFileUtils.deleteSdFile(getVoiceCachePath(userQid));
                }
            }
        });
    }

    /**
     * Asks for the newest page only (lastCreateTime 0, ten items) and passes the result to the
     * cache writer rather than returning it. Failures are only logged.
     */
    public void loadDynamicList() {
        GetUserDynamicListParam param = new GetUserDynamicListParam();
        param.qid = userQid;
        param.lastCreateTime = 0;
        param.pageSize = pageSize;
        HttpResponseListener<DynamicListResult> responseListener = new HttpResponseListener<DynamicListResult>(DynamicListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                onDynamicListLoaded((DynamicListResult) response);
            }

            public void onDynamicListLoaded(DynamicListResult result) {
                if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                    return;
                }
                if (result != null && result.dataJson != null) {
                    cacheDynamicList(result.dataJson.list);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info(TAG, "result: " + result.toString());
            }
        });
        DynamicApi.getUserDynamicList(responseListener, this, param);
    }

    /**
     * First page (lastId 0) of up to 20 photos, written to the photo cache file on success.
     */
    public void loadPhotoList() {//相册 -- photo
        GetUserPhotoListParam param = new GetUserPhotoListParam();
        param.qid = userQid;
        param.lastId = 0;
        param.pageSize = 20;
        HttpResponseListener<GetPhotoListResult> responseListener = new HttpResponseListener<GetPhotoListResult>(GetPhotoListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                onPhotoListLoaded((GetPhotoListResult) response);
            }

            public void onPhotoListLoaded(GetPhotoListResult result) {
                if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                    return;
                }
                if (result != null && result.dataJson != null) {
                    cachePhotoList(result.dataJson.list);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info(TAG, "result: " + result.toString());
            }
        });
        SocialApi.getUserPhotoList(responseListener, this, param);
    }

    /**
     * First page (lastCreateTime 0) of up to 10 voices, written to the voice cache file on
     * success.
     */
    public void loadVoiceList() {
        GetUserVoiceListParam param = new GetUserVoiceListParam();
        param.qid = userQid;
        param.lastCreateTime = 0;
        param.pageSize = 10;
        HttpResponseListener<GetVoiceListResult> responseListener = new HttpResponseListener<GetVoiceListResult>(GetVoiceListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                onVoiceListLoaded((GetVoiceListResult) response);
            }

            public void onVoiceListLoaded(GetVoiceListResult result) {
                if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                    return;
                }
                if (result != null && result.dataJson != null) {
                    cacheVoiceList(result.dataJson.list);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info(TAG, "result: " + result.toString());
            }
        });
        SocialApi.getUserVoiceList(responseListener, this, param);
    }

    /**
     * Same request as loadUserInfo but silent: it never switches between loading, content and
     * error states, and a failure is only logged. The current profile stays on screen until a new
     * one arrives.
     */
    public void refreshUserInfo() {
        GetUserInfoParam param = new GetUserInfoParam();
        param.qid = userQid;
        HttpResponseListener<GetUserInfoResult> responseListener = new HttpResponseListener<GetUserInfoResult>(GetUserInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                onUserInfoRefreshed((GetUserInfoResult) response);
            }

            public void onUserInfoRefreshed(final GetUserInfoResult result) {
                if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                    return;
                }
                if (result != null && result.dataJson != null) {
                    userInfo = buildUserInfo(userQid, result.dataJson);
                    bindUserInfo(userInfo);
                    DefaultThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (personInfoDao != null) {
                                personInfoDao.saveOrUpdate(userInfo);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info(TAG, "result: " + result.getReason());
            }
        });
        SocialApi.getUserInfo(responseListener, this, param);
    }

    /**
     * Reads the target id and sex from userInfo. The click handler stores the invite time and
     * disables the link before calling this, so canInvite reports false for three days whichever
     * way the request ends.
     */
    public void inviteAddTag() {
        InviteAddTagParam param = new InviteAddTagParam();
        param.to_qid =  userInfo.userId;
        param.to_sex = userInfo.sex;

        HttpResponseListener<CommonNoDataResult> responseListener = new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object response) {
                        onInviteResult((CommonNoDataResult) response);
                    }
                    // Any success response shows the success toast; the result body is not
                    // inspected.
                    public void onInviteResult(CommonNoDataResult result) {
                        if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                            return;
                        }
                        DebugLog.debug(TAG, " invite"+" success");
                        ToastUtils.showToast(UserSpaceActivity.this, UserSpaceActivity.this.getResources().getString(R.string.user_space_invite_add_tag_success_hint));
                    }
                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (ActivityUtils.isActivityDestroyed(UserSpaceActivity.this)) {
                            return;
                        }
                        DebugLog.debug(TAG, " invite Failed "+"  result ="+result);
                        ToastUtils.showToast(UserSpaceActivity.this, UserSpaceActivity.this.getResources().getString(R.string.user_space_invite_add_tag_failed_hint));
                    }
                });
        SocialApi.inviteAddTag(responseListener, this, param);
    }

    /**
     * Both return buttons call finish, which skips onBackPressed, so no result is set for a
     * startForResult caller on that path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
            case R.id.ibtn_return2:
                finish();
                break;
            case R.id.tv_add_tag:
                // Debounced by isFastClick. The stored time is keyed by the MD5 hex of the user
                // id, the same key canInvite reads in bindUserInfo.
                if (!ViewUtils.isFastClick()) {
                    addTagView.setEnabled(false);
                    addTagView.setText(getString(R.string.user_space_invited));
                    AppConfigStore.getInstance().setLongByKey(Md5Utils.md5Hex(userInfo.userId),System.currentTimeMillis());
                    inviteAddTag();
                    StatReporter.reportEventPair(this, "Click", "name", "inviteAddTag1");
                }
                break;
            case R.id.ll_concern:
                // Followed users are unfollowed; otherwise a follow is sent. The self-follow check
                // compares only dynamicData.qid with the viewer's id, so it applies only when a
                // DynamicData was passed in.
                if (userInfo.isFollow == 1) {
                    unconcernUser();
                    StatReporter.reportEventPair(this, "Click", "name", roseEnabled ? "roseclick6" : "roseclick101");
                } else {
                    UserInfor myInfor = UserDataStore.getInstance().getUserInfor();
                    String currentQid = myInfor != null ? myInfor.userId : null;
                    if (dynamicData != null && dynamicData.qid != null && dynamicData.qid.equals(currentQid)) {
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.me_concern_concern_concern_self_text));
                    } else {
                        concernUser();
                        StatReporter.reportEventPair(this, "Click", "name", roseEnabled ? "roseclick5" : "roseclick100");
                    }
                }
                break;
            case R.id.ll_go_to_chat:
                // The chat screen needs the avatar id and nickname, so it opens only once a
                // profile has been loaded from cache or network.
                if (userInfo != null) {
                    ChatActivity.startChat(this, null, userQid, userInfo.imageId, userInfo.nickname);
                    StatReporter.reportEventPair(this, "Click", "name", roseEnabled ? "roseclick10" : "roseclick105");
                } else {
                    ToastUtils.showToast(this, getString(R.string.toast_userspace_activity_no_user_info));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only a startForResult launch carries dynamicData. Its position and possibly changed
        // follow state go back as RESULT_OK. setResult must come before super.onBackPressed, which
        // finishes the activity.
        if (dynamicData != null) {
            Intent backIntent = new Intent();
            backIntent.putExtra(extraPosition, position);
            backIntent.putExtra(extraDynamicData, dynamicData);
            setResult(RESULT_OK, backIntent);
        }
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in initData; pool tasks check only that the field is non-null, not
        // whether it has been closed.
        if (personInfoDao != null) {
            personInfoDao.close();
        }
    }

    /**
     * Shows or hides the whole profile: app bar, pager area and, through updateBottomBar, the
     * action bar.
     */
    private void setContentVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        appBarLayout.setVisibility(visibility);
        viewPagerLayout.setVisibility(visibility);
        updateBottomBar(visible);

    }
    /**
     * When the viewer's sex equals the viewed user's sex, the bar stays hidden even in the content
     * state, and the pager is stretched to full height with no bottom margin. For example, both
     * sexes 2 hides it. Otherwise the bar follows visible. With no profile loaded, getUserSex
     * gives 0.
     */
    private void updateBottomBar(boolean visible) {
        //获取我的用户性别
        UserInfor my = UserDataStore.getInstance().getUserInfor();
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (my != null && (getUserSex() == my.sex)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);
            bottomBar.setVisibility(View.GONE);
        } else
            bottomBar.setVisibility(visibility);
    }
    /**
     * The second return button is made visible only from showError.
     */
    private void setReturnButton2Visible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        returnButton2.setVisibility(visibility);
    }
}
