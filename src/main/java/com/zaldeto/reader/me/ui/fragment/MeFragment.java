/*
 * Drives the "me" tab: it shows the user's profile header, wallet line, level badges, location,
 * latest chat session, unread-message and update markers, and sends taps on each entry to the
 * matching screen or to login. onResume calls refreshUserInfo and then refreshUpdateInfo. When the
 * stored user has a session token, refreshUserInfo first paints cached values and then starts
 * network, location and database loads. Their callbacks repaint their own views later, provided
 * the activity is still alive. Two flags (hasUpdateInfo, hasUnreadMessage) and the latestSession
 * field are shared state that refreshTabState folds into the tab's red dot. IM message and contact
 * listeners are added in onResume and removed in onPause, each only while logged in, and both
 * reload the latest session.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.tabindicator.TabMenusManagerProxy;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.push.UpdateManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.tabfragment.BaseTabFragment;
import com.zaldeto.reader.discover.ui.childview.CommItemView;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.LocationHelper;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.api.MessageApi;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfoResult;
import com.zaldeto.reader.me.mapping.LatestMessageInfo;
import com.zaldeto.reader.me.mapping.MessageListResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.social.GetNewDynamicParam;
import com.zaldeto.reader.me.mapping.social.GetNewDynamicResult;
import com.zaldeto.reader.me.mapping.social.GetNewDynamicWrapper;
import com.zaldeto.reader.me.mapping.social.ValidRoseListData;
import com.zaldeto.reader.me.mapping.social.ValidRoseListResult;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.ConcernActivity;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.MessageActivity;
import com.zaldeto.reader.me.ui.activity.MyWalletActivity;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.PersonalInfoActivity;
import com.zaldeto.reader.me.ui.activity.PersonalPostActivity;
import com.zaldeto.reader.me.ui.activity.PersonalSpaceActivity;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;
import com.zaldeto.reader.me.ui.activity.SettingActivity;
import com.zaldeto.reader.me.ui.activity.SurveyOneActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.helper.notify.NotificationHelper;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.zaldeto.reader.message.ui.activity.NewChatActivity;
import com.talsanor.im.dao.ContactDao;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.db.callback.ContactInfoCallback;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.mapping.respond.ContactInfo;
import com.talsanor.im.model.ChatSession;

import java.util.Date;
import java.util.List;

/**
 * A tab fragment that handles clicks for its own views and is the contact and message callback
 * target for the IM store. It is added to that store in onResume and removed in onPause.
 */
public class MeFragment extends BaseTabFragment implements View.OnClickListener, CommItemView.OnItemClickListener, ContactInfoCallback, StringCallback
{
    /**
     * Tag for debug logs, and also the page name passed to StatReporter in onTabShow and
     * onTabHide, so those start and end reports pair up under one name.
     */
    public static final String TAG = "MeFragment";

    /**
     * Snapshot of the stored user, taken by refreshUserInfo on each resume. onClick reads its
     * token field for the message entry, so it is loaded before any tap can reach that case.
     */
    private UserInfor userInfo;
    /**
     * Level info currently on screen. refreshUserInfo seeds it from the UserDataStore cache, and a
     * successful loadUserLevel response replaces it.
     */
    private GetUserLevelInfo userLevelInfo;
    private MyBroadcast userInfoReceiver;
    private View rootView;
    private View headContainer;
    private CircleImageView headPic;
    private ImageView sexIcon;
    private TextView nickNameText;
    private TextView vipLevelText, growthLevelText;
    private TextView levelSpeedText;
    private ImageView unreadMessageIcon;
    private ImageView updateInfoIcon;
    private RelativeLayout unloginLayout;
    private LinearLayout loginLayout;
    private LinearLayout locationLayout;
    private TextView locationText;
    private LinearLayout validRoseLayout;
    private TextView validRoseNumText;
    private ImageView closeValidRoseIcon;
    private TextView loginText;
    private RelativeLayout taskCenterLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout settingLayout;

    // 会话
    private RelativeLayout sessionLayout;
    private RelativeLayout sessionAvatarLayout;
    private CircleImageView sessionAvatar;
    private TextView unreadCountText;

    private RelativeLayout myDynamicLayout;
    private TextView publishDynamicHintText;
    private RelativeLayout myPostLayout;
    private RelativeLayout myConcernLayout;
    private RelativeLayout concernAvatarLayout;
    private ImageView concernAvatar;
    private CommItemView readPreferenceItem;
    private CommItemView feedbackItem;
    private CommItemView helpItem;
    private RelativeLayout myWalletLayout;
    private TextView rechargeText, couponCurrText;
    private Activity activity;
    private UserDataStore userManager;

    // 最新会话
    private ChatSession latestSession;

    /**
     * Rose entries from the last successful loadValidRoses response. onClick opens a chat with the
     * qid of its last element. The field stays null until a response with a body arrives.
     */
    private List<ValidRoseListData> validRoseList = null;

    /**
     * True while loadMessageList's summed unread amount is above zero. It is cleared on logout and
     * when that request fails.
     */
    private boolean hasUnreadMessage;
    /**
     * Mirrors UpdateManager's stored update flag. It is set only in refreshUpdateInfo.
     */
    private boolean hasUpdateInfo;
    /**
     * Keeps ImproveInfoActivity from opening on every resume. Each logged-in refresh sets it, and
     * only a logged-out refresh resets it, so the prompt opens at most once per login while this
     * fragment lives.
     */
    private boolean improveInfoShown = false;

    /**
     * Spacer at the top of the layout. initViews sizes it to the status bar height when the layout
     * contains it.
     */
    private ImageView blankImage = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. loadLatestSession posts
     * refreshLatestSession through it, so the view update leaves the pool thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager itself adds the returned view to
        // container.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // Cached before initViews runs, because initViews registers the broadcast receiver on this
        // activity. The image loads and most HTTP calls also use this cached reference.
        activity = getActivity();
        initViews(rootView);
        TaskManager.ins().syncTasks(null, true, getActivity());
        return rootView;
    }

    public void initViews(View view)
    {
        headContainer = view.findViewById(R.id.rl_head_container);
        unreadMessageIcon = (ImageView) view.findViewById(R.id.iv_unread_message);
        updateInfoIcon = (ImageView) view.findViewById(R.id.iv_update_info);
        loginText = (TextView) view.findViewById(R.id.tv_me_login);
        headPic = (CircleImageView) view.findViewById(R.id.civ_head_pic);
        sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
        unloginLayout = (RelativeLayout) view.findViewById(R.id.rl_me_unlogin);
        loginLayout = (LinearLayout) view.findViewById(R.id.rl_me_login);
        nickNameText = (TextView) view.findViewById(R.id.tv_nick_name);
        vipLevelText = (TextView) view.findViewById(R.id.tv_vip_level);
        growthLevelText = (TextView) view.findViewById(R.id.tv_growth_level);
        levelSpeedText = (TextView) view.findViewById(R.id.tv_level_speed);
        locationLayout = (LinearLayout) view.findViewById(R.id.ll_location);
        locationText = (TextView) view.findViewById(R.id.tv_location);
        validRoseLayout = (LinearLayout) view.findViewById(R.id.ll_show_valid_rose);
        validRoseNumText = (TextView) view.findViewById(R.id.tv_valid_rose_num);
        closeValidRoseIcon = (ImageView) view.findViewById(R.id.iv_close_valid_rose);

        taskCenterLayout = (RelativeLayout) view.findViewById(R.id.rl_task_center);
        messageLayout = (RelativeLayout) view.findViewById(R.id.rl_message);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        sessionLayout = (RelativeLayout) view.findViewById(R.id.rl_session);
        sessionAvatarLayout = (RelativeLayout) view.findViewById(R.id.rl_session_avatar);
        sessionAvatar = (CircleImageView) view.findViewById(R.id.iv_session_avatar);
        unreadCountText = (TextView) view.findViewById(R.id.tv_unread_count);

        myDynamicLayout = (RelativeLayout) view.findViewById(R.id.rl_my_dynamic);
        publishDynamicHintText = (TextView) view.findViewById(R.id.tv_publish_dynamic_hint);
        myPostLayout = (RelativeLayout) view.findViewById(R.id.rl_my_post);
        myConcernLayout = (RelativeLayout) view.findViewById(R.id.rl_my_concern);
        concernAvatarLayout = (RelativeLayout) view.findViewById(R.id.rl_concern_avatar);
        concernAvatar = (ImageView) view.findViewById(R.id.iv_concern_avatar);
        readPreferenceItem = (CommItemView) view.findViewById(R.id.civ_read_preference);
        feedbackItem = (CommItemView) view.findViewById(R.id.civ_feedback);
        helpItem = (CommItemView) view.findViewById(R.id.civ_help);
        myWalletLayout = (RelativeLayout) view.findViewById(R.id.rl_my_wallet);
        rechargeText = (TextView) view.findViewById(R.id.tv_recharge);
        couponCurrText = (TextView) view.findViewById(R.id.tv_coup_curr);

        // The null check lets layouts without iv_blank pass through. When the view exists, its
        // height is set to the status bar height, so the content below it starts under the bar.
        blankImage = (ImageView) view.findViewById(R.id.iv_blank);
        if (blankImage != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT
                    , DeviceUtils4.getStatusBarHeightInt(getActivity()));
            blankImage.setLayoutParams(layoutParams);
        }

        // onClick switches on the ids of all the views wired here. headPic's clickability is
        // switched again in refreshUserInfo, depending on login state.
        headPic.setOnClickListener(this);
        headContainer.setOnClickListener(this);
        taskCenterLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        myConcernLayout.setOnClickListener(this);
        sessionLayout.setOnClickListener(this);
        myDynamicLayout.setOnClickListener(this);
        myPostLayout.setOnClickListener(this);
        validRoseLayout.setOnClickListener(this);
        closeValidRoseIcon.setOnClickListener(this);
        readPreferenceItem.setOnItemClickListener(this);
        feedbackItem.setOnItemClickListener(this);
        helpItem.setOnItemClickListener(this);
        myWalletLayout.setOnClickListener(this);
        rechargeText.setOnClickListener(this);

        // Runs on every view creation. onDestroy unregisters the receiver from the same cached
        // activity.
        registerUserInfoReceiver();
    }

    /**
     * Reads the stored update flag and shows or hides the update marker. It then recomputes the
     * red dot, since hasUpdateInfo is one of the dot's inputs.
     */
    public void refreshUpdateInfo()
    {
        hasUpdateInfo = UpdateManager.getInstance(getActivity()).isShowInUpdateStored();
        updateInfoIcon.setVisibility(hasUpdateInfo ? View.VISIBLE : View.GONE);
        refreshTabState();
    }

    /**
     * The dot shows when any of three sources is pending: an update, unread server messages, or a
     * latest chat session at all, whatever its unread count. Example: no update and no unread
     * messages, but one old session, still shows the dot. The dot hides only when all three are
     * empty.
     */
    public void refreshTabState()
    {
        // 更新“我”标签的红点
        if (hasUpdateInfo || hasUnreadMessage || latestSession != null)
        {
            TabMenusManagerProxy.getInstance().setRedDotVisible(TabConstants.TAB_ID_ME, true, false);
        } else
        {
            TabMenusManagerProxy.getInstance().setRedDotVisible(TabConstants.TAB_ID_ME, false, false);
        }
    }

    @Override
    protected void onTabShow()
    {
        DebugLog.error(TAG, "-------onShowTabFragment");
        StatReporter.onPageStart(TAG);
        // Recomputing on every tab show picks up latestSession changes made by loadLatestSession
        // since the last recompute.
        refreshTabState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.error(TAG, "-------onResume");

        // IM listeners are attached only for a logged-in user. onPause checks the same login test
        // before removing them.
        if (UserAccountManager.getInstance().isLoggedIn())
        {
            IMMessageDao.addListener(this);
            ContactDao.registerContactObserver(this);
        }

        // refreshUpdateInfo runs second and ends with refreshTabState. The dot therefore reflects
        // the flags as they stand after refreshUserInfo's synchronous part; the asynchronous loads
        // update it again later.
        refreshUserInfo();
        refreshUpdateInfo();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (UserAccountManager.getInstance().isLoggedIn())
        {
            IMMessageDao.removeListener(this);
            ContactDao.unregisterContactObserver(this);
        }
    }

    /**
     * Paints the header from the stored user. For a logged-in user it also starts the asynchronous
     * loads, whose callbacks repaint single views in whatever order they finish.
     */
    public void refreshUserInfo()
    {
        userManager = UserDataStore.getInstance();
        userInfo = userManager.getUserInfor();
        // An empty u (the session token) is the logged-out test here. The same test guards the message entry in
        // onClick.
        if (TextUtils.isEmpty(userInfo.u))
        {
            // Logged-out branch: every user-specific view is reset so that nothing from an earlier
            // account stays visible. The default avatar is also made clickable.
            loginLayout.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.VISIBLE);
            headPic.setImageResource(AvatarUtils.getDefaultAvatar());
            headPic.setClickable(true);
            sexIcon.setVisibility(View.GONE);
            couponCurrText.setText(getString(R.string.item_title_me_wallet_coup_curr_zero_male));
            publishDynamicHintText.setVisibility(View.GONE);
            validRoseLayout.setVisibility(View.GONE);
            // hasUnreadMessage is cleared and the dot recomputed before latestSession is set to
            // null. This refreshTabState call therefore still sees the old session;
            // refreshLatestSession then hides the session avatar.
            hasUnreadMessage = false;
            unreadMessageIcon.setVisibility(View.GONE);
            refreshTabState();
            latestSession = null;
            refreshLatestSession();
            concernAvatarLayout.setVisibility(View.GONE);
            // Resetting the flag lets the profile completion prompt open again after the next
            // login.
            improveInfoShown = false;
        } else
        {
            loginLayout.setVisibility(View.VISIBLE);
            unloginLayout.setVisibility(View.GONE);

            // The user's own default avatar serves as both the placeholder and the error image.
            // The head view therefore shows it while loading and when the load fails.
            String url = userInfo.avatar;
            headPic.setClickable(false);
            ImageRequest req = new ImageRequest.Builder().setSource(url).setPlaceholder(AvatarUtils.getSelfDefaultAvatar())
                    .setErrorResId(AvatarUtils.getSelfDefaultAvatar()).setTarget(headPic).build();
            ImageLoader.getInstance().loadImage(activity, req);

            // Sex picks the badge icon, and an unset value hides the badge. Only a female user
            // whose RoseTaskManager has a pending task gets the publish hint; every other case
            // hides the hint.
            if (userInfo.sex == UserInfor.SEX_MALE)
            {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.mipmap.boy_symbol);
                publishDynamicHintText.setVisibility(View.GONE);
            } else if (userInfo.sex == UserInfor.SEX_FEMALE)
            {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.mipmap.girl_symbol);
                if (RoseTaskManager.getInstance().getPendingTask() != null)
                {
                    publishDynamicHintText.setVisibility(View.VISIBLE);
                } else
                {
                    publishDynamicHintText.setVisibility(View.GONE);
                }
            } else
            {
                sexIcon.setVisibility(View.GONE);
                publishDynamicHintText.setVisibility(View.GONE);
            }
            // A null or empty nickname is set as an empty string, which clears any name left from
            // an earlier refresh.
            nickNameText.setText(TextUtils.isEmpty(userInfo.nick) ? "" : userInfo.nick);
            // City sources are tried in order: the located city stored in AppConfigStore, then the
            // profile's city, then any text the label already holds (for example, a city written
            // earlier by loadLocation's callback). The row is hidden only when all three are
            // empty.
            LocationBean locationInfo = AppConfigStore.getInstance().getLocationInfo();
            if (locationInfo != null && !TextUtils.isEmpty(locationInfo.getCityName()))
            {
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(locationInfo.getCityName());
            } else if (!TextUtils.isEmpty(userInfo.city))
            {
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(userInfo.city);
            } else if (locationText.getText() != null && locationText.getText().length() > 0)
            {
                locationLayout.setVisibility(View.VISIBLE);
            } else
            {
                locationLayout.setVisibility(View.GONE);
            }

            // The cached assets are shown first so the wallet line fills at once. The calls that
            // follow start the remote and database loads; loadAssets overwrites the wallet line
            // when its request returns.
            showAssets(userManager.getAssetsInfo());

            // 获取资产
            loadAssets();
            // 获取定位信息
            loadLocation();
            // 获取有效玫瑰数
            loadValidRoses();
            // 最新会话
            loadLatestSession();
            // 消息列表
            loadMessageList();
            // 获取新动态
            loadNewDynamic();
            // 获取用户等级信息
            userLevelInfo = userManager.getUserLevelInfo();
            // Cached level info is painted before loadUserLevel asks the server, following the
            // same cache-then-refresh pattern as the assets.
            showUserLevel(userLevelInfo);
            loadUserLevel();
            // Opens the profile completion screen only when sex is unset and the screen has not
            // yet been shown in this login. improveInfoShown is set on every logged-in pass, so
            // later resumes skip the check even if sex is still unset.
            if (!improveInfoShown && !UserAccountManager.getInstance().isSexSet())
            {
                ImproveInfoActivity.start(getActivity(), "");
            }
            improveInfoShown = true;
        }
    }

    /**
     * 获取用户等级信息
     */
    private void loadUserLevel()
    {
        HttpBaseParam reqParams = new HttpBaseParam();
        // The listener maps the response into GetUserLevelInfoResult. Both callbacks check
        // isActivityGone first, because the request can finish after the fragment has been
        // detached.
        AccountApi.getUserLevelInfo(new HttpResponseListener<>(GetUserLevelInfoResult.class, new HttpResponseListener.ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object obj)
            {
                handleUserLevelResult((GetUserLevelInfoResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (!isActivityGone())
                {
                    DebugLog.info(TAG, failedResult.getReason());
                }
            }

            public void handleUserLevelResult(GetUserLevelInfoResult result)
            {
                if (isActivityGone())
                {
                    return;
                }
                // A missing body or dataJson keeps the cached level on screen rather than falling
                // back to the zero defaults.
                if (result == null || result.dataJson == null)
                {
                    return;
                }
                GetUserLevelInfo info = result.dataJson;
                // A successful response updates the field, the views and the UserDataStore cache.
                // refreshUserInfo reads that cache on the next resume, before this request is sent
                // again.
                userLevelInfo = info;
                showUserLevel(userLevelInfo);
                UserDataStore.getInstance().saveUserLevelInfo(info);
            }
        }), activity, reqParams);
    }

    /**
     * Null info shows VIP0, LV.0 and the lowest badge, and hides the speed text while keeping its
     * space in the layout.
     */
    public void showUserLevel(GetUserLevelInfo info)
    {
        if (info == null)
        {
            vipLevelText.setText("VIP0");
            growthLevelText.setText("LV.0 ");
            growthLevelText.setBackgroundResource(R.drawable.level_icon1);
            levelSpeedText.setVisibility(View.INVISIBLE);
        } else
        {
            vipLevelText.setText("VIP" + info.vipLevel);
            growthLevelText.setText("LV." + info.oriLevel + " ");

            // The badge is chosen by level range: below 11 uses icon1, 11 to 20 uses icon2, and 21
            // or more uses icon3. Example: oriLevel 15 fails the first test and passes the < 21
            // test, so it gets icon2; oriLevel 21 falls through to icon3.
            if (info.oriLevel < 11)
            {
                growthLevelText.setBackgroundResource(R.drawable.level_icon1);
            } else if (info.oriLevel < 21)
            {
                growthLevelText.setBackgroundResource(R.drawable.level_icon2);
            } else
            {
                growthLevelText.setBackgroundResource(R.drawable.level_icon3);
            }

            // The speed text appears only for a multiplier above 1.0, so exactly 1.0 hides it. The
            // value is inserted in its string form; for example, 1.5 fills the privilege string
            // with "1.5".
            if (info.levelSpeed > 1.0)
            {
                levelSpeedText.setVisibility(View.VISIBLE);
                levelSpeedText.setText(getString(R.string.personal_info_menu_vip_privilege_text, info.levelSpeed + ""));
            } else
            {
                levelSpeedText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void loadAssets()
    {
        // A failed request leaves the wallet line as it was, showing either the cached value or
        // the zero text. A success repaints only while the activity is alive.
        AssetsInfoManager.getInstance().requestAssetsInfo(new AssetsInfoManager.AssetsInfoCallback()
        {
            @Override
            public void onLoaded(AssetsInfo assetsInfo)
            {
                if (!isActivityGone())
                {
                    showAssets(assetsInfo);
                }
            }

            @Override
            public void onFailed()
            {
            }
        });


    }

    /**
     * Null assets leave the text untouched. When isGenderMatched is true, the format string gets
     * the two raw balances, acc and coupon. Otherwise it gets acc, coupon and the combined value
     * from AssetsInfoManager.getTotalValue, in that order.
     */
    public void showAssets(AssetsInfo assetsInfo)
    {
        if (assetsInfo != null)
        {
            if (UserAccountManager.getInstance().isGenderMatched())
            {
                couponCurrText.setText(String.format(getString(R.string.item_title_me_wallet_coup_curr_d_male), assetsInfo.acc, assetsInfo.coupon));
            } else
            {
                int money = AssetsInfoManager.getTotalValue(assetsInfo);
                couponCurrText.setText(String.format(getString(R.string.item_title_me_wallet_coup_curr_d), assetsInfo.acc, assetsInfo.coupon, money));
            }
        }
    }


    /**
     * 获取位置信息
     */
    private void loadLocation()
    {

        // Locating is started with the application context, not the cached activity. onLocated
        // repaints the row only when the location is non-null and the user is logged in. A failure
        // or a null location leaves the row as refreshUserInfo set it.
        new LocationHelper().startLocating(ZaldeToApplication.getInstance(), new LocationHelper.Callback()
        {
            @Override
            public void onLocationStart()
            {

            }

            @Override
            public void onLocated(LocationBean location)
            {
                if (location != null && UserAccountManager.getInstance().isLoggedIn())
                {
                    locationLayout.setVisibility(View.VISIBLE);
                    locationText.setText(location.getCityName());
                }
            }

            @Override
            public void onLocationFailed()
            {
            }
        });
    }

    private void registerUserInfoReceiver()
    {
        // The receiver is filtered to the single ACTION_USER_INFO action and registered on the
        // cached activity. onDestroy later unregisters it from that same activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_USER_INFO");
        userInfoReceiver = new MyBroadcast();
        userInfoReceiver.setListener(new MyBroadcast.OnReceiveListener()
        {
            @Override
            public void onBroadcastReceived(Context context, Intent intent)
            {
                if (intent != null && "ACTION_USER_INFO".equals(intent.getAction()))
                {
                }
            }
        });
        activity.registerReceiver(userInfoReceiver, filter);
    }

    @Override
    protected int getTitleRes()
    {
        // Title string shown for this tab.
        return R.string.title_fragment_me;
    }

    @Override
    protected int getIconRes()
    {
        // Selector drawable used as this tab's icon.
        return R.drawable.cb_frame_tab_me_selector;
    }

    @Override
    protected void onTabHide()
    {
        // Ends the page report started in onTabShow under the same TAG.
        StatReporter.onPageEnd(TAG);
    }

    /**
     * Left empty. The actual view lookup and wiring happen in initViews, which onCreateView calls.
     */
    @Override
    protected void initView(View view)
    {
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v)
    {
        // Taps that isFastClick reports as too quick skip the whole switch, including its stats
        // reports.
        if (!ViewUtils.isFastClick())
        {
            switch (v.getId())
            {
                // Entries that need an account send a logged-out user to LoginActivity with a
                // numeric code for that entry. The same code 19 is used for both the dynamic and
                // the post entries.
                case R.id.tv_recharge:
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 21);
                        break;
                    }
                    ActivityUtils.startActivity(getActivity(), RechargeCenterActivity.class);
                    break;
                case R.id.rl_head_container:

                    // Logged in opens the personal info screen; logged out goes to login with code
                    // 15.
                    if (UserAccountManager.getInstance().isLoggedIn())
                    {
                        ActivityUtils.startActivity(getActivity(), PersonalInfoActivity.class);
                    } else
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 15);
                    }
                    break;
                case R.id.ll_show_valid_rose:
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 16);
                    } else
                    {
                        // A logged-in user with no sex set goes to the profile completion screen
                        // first. Otherwise the chat opens with type 2 and the qid of the last rose
                        // entry. A null or empty list makes the tap do nothing.
                        if (!UserAccountManager.getInstance().isSexSet())
                        {
                            ImproveInfoActivity.start(getActivity(), "");
                        } else if (validRoseList != null && validRoseList.size() > 0)
                        {
                            ChatActivity.startChatWithType(activity, null, validRoseList.get(validRoseList.size() - 1).qid, 2);
                        }
                    }
                    break;
                case R.id.iv_close_valid_rose:
                    // Closing hides the banner and stores the current time. showValidRoseNum keeps
                    // the banner hidden while that time falls on today, so it returns on a later
                    // day if roses remain.
                    validRoseLayout.setVisibility(View.GONE);
                    AppConfigStore.getInstance().setValidRoseHintTime(System.currentTimeMillis());
                    break;
                case R.id.rl_my_wallet:
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 20);
                    } else
                    {
                        ActivityUtils.startActivity(getActivity(), MyWalletActivity.class);
                    }
                    // The stats event is reported whether or not the user was logged in, and the
                    // same holds for the other meclick reports below.
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick1");
                    break;
                case R.id.rl_my_dynamic:
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 19);
                    } else if (!UserAccountManager.getInstance().isSexSet())
                    {
                        ImproveInfoActivity.start(getActivity(), "");
                    } else
                    {
                        ActivityUtils.startActivity(getActivity(), PersonalSpaceActivity.class);
                    }
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick2");

                    break;
                case R.id.rl_my_post:
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 19);
                    } else if (!UserAccountManager.getInstance().isSexSet())
                    {
                        ImproveInfoActivity.start(getActivity(), "");
                    } else
                    {
                        ActivityUtils.startActivity(getActivity(), PersonalPostActivity.class);
                    }
                    break;
                case R.id.rl_session:
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 18);
                    } else if (!UserAccountManager.getInstance().isSexSet())
                    {
                        ImproveInfoActivity.start(getActivity(), "");
                    } else
                    {
                        // The session lookup and the launch of the chat screen both run on a
                        // QueueThreadPool thread, not on the click thread.
                        QueueThreadPool.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A known latest session opens directly with type 4. Otherwise the
                                // newest visible session is queried and opened with its avatar and
                                // nick. When there is no visible session, the new-chat screen
                                // opens instead.
                                if (latestSession != null)
                                {
                                    ChatActivity.startChatWithType(activity, latestSession.getSessionId(), null, 4);
                                } else
                                {
                                    List<ChatSession> sessions = SessionDao.getRecentVisibleSessions(1);
                                    if (sessions != null && sessions.size() > 0)
                                    {
                                        ChatSession session = sessions.get(0);
                                        ChatActivity.startChat(activity, session.getSessionId(), null, session.getAvatar(), session.getNick());
                                    } else
                                    {
                                        NewChatActivity.start(activity);
                                    }
                                }
                            }
                        });
                    }
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick3");
                    break;
                case R.id.rl_my_concern:
                    if (!UserAccountManager.getInstance().isLoggedIn())
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 22);
                    } else if (!UserAccountManager.getInstance().isSexSet())
                    {
                        ImproveInfoActivity.start(getActivity(), "");
                    } else
                    {
                        ActivityUtils.startActivity(getActivity(), ConcernActivity.class);
                    }
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick4");
                    break;
                case R.id.rl_task_center:
                    // No login check here: TaskManager's new-user mode alone decides which task
                    // center opens.
                    ActivityUtils.startActivity(getActivity(),
                            TaskManager.ins().isInNewUserTaskMode() ? NewUserTaskCenterActivity.class : TaskCenterActivity.class);
                    break;
                case R.id.rl_message:
                    if (TextUtils.isEmpty(userInfo.u))
                    {
                        LoginActivity.startWithFlagAndFrom(getActivity(), "", 17);
                    } else
                    {
                        ActivityUtils.startActivity(getActivity(), MessageActivity.class);
                    }
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick5");
                    break;
                case R.id.civ_read_preference:
                    // The bundle_key_from_me extra tells the survey screen that it was opened from
                    // this tab.
                    Intent intent = new Intent(getActivity(), SurveyOneActivity.class);
                    intent.putExtra("bundle_key_from_me", true);
                    startActivity(intent);
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick6");
                    break;
                case R.id.rl_setting:
                    ActivityUtils.startActivity(getActivity(), SettingActivity.class);
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick7");
                    break;
                case R.id.civ_feedback:
                    // The contact page opens in a web view whose title comes from the localized
                    // string resource.
                    String url = ServerUrls.contactUrl;
                    String title = getResources().getString(R.string.item_title_me_contact_us);
                    OpenWebViewActivity.start(getActivity(), title, url);
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "meclick8");
                    break;
                case R.id.civ_help:
                    String helpUrl = ServerUrls.helpPageUrl;
                    // The help page opens through the bbs variant of the web view with the help
                    // URL.
                    OpenWebViewActivity.startBbs(getActivity(), helpUrl, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取有效玫瑰列表
     */
    public void loadValidRoses()
    {
        // When isGenderMatched is true, the rose banner is hidden and no request is made.
        if (UserAccountManager.getInstance().isGenderMatched())
        {
            validRoseLayout.setVisibility(View.GONE);
            return;
        }
        HttpBaseParam reqParams = new HttpBaseParam();
        SocialApi.getValidRoseList(new HttpResponseListener<ValidRoseListResult>(ValidRoseListResult.class, new HttpResponseListener.ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object obj)
            {
                handleValidRoseResult((ValidRoseListResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (!isActivityGone())
                {
                    DebugLog.info(TAG, "result: " + failedResult.getReason());
                }
            }

            public void handleValidRoseResult(ValidRoseListResult result)
            {
                if (isActivityGone())
                {
                    return;
                }
                DebugLog.info(TAG, "result: " + result);
                // A missing body leaves the previous list and banner state as they were, and no
                // notification is sent.
                if (result == null || result.dataJson == null)
                {
                    return;
                }
                // The stored list is what the banner tap reads later. The total is the sum of each
                // entry's num: entries with 2 and 3 give 5. A null or empty list gives 0, which
                // hides the banner. The list goes to NotificationHelper even when it is null or
                // empty.
                validRoseList = result.dataJson.list;
                int num = 0;
                if (validRoseList == null || validRoseList.size() == 0)
                {
                    showValidRoseNum(num);
                } else
                {
                    for (int i = 0; i < validRoseList.size(); i++)
                    {
                        num += validRoseList.get(i).num;
                    }
                    showValidRoseNum(num);
                }

                // 提醒弹窗
                NotificationHelper.notifyValidRoses(validRoseList);
            }
        }), activity, reqParams);
    }

    public void showValidRoseNum(int num)
    {
        if (num == 0)
        {
            validRoseLayout.setVisibility(View.GONE);
        } else
        {
            // 当天已关闭过则不再展示
            long hintTime = AppConfigStore.getInstance().getValidRoseHintTime();
            // The banner shows when the hint time is unset (0) or falls on a day other than today.
            // Example: closed yesterday, with a count of 4 today, so the banner reappears showing
            // 4. A count of 0 always hides it.
            if (hintTime == 0 || !TimeUtils.isToday(hintTime))
            {
                validRoseLayout.setVisibility(View.VISIBLE);
                validRoseNumText.setText(getString(R.string.personal_space_valid_rose_num, num));
            } else
            {
                validRoseLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取新动态
     */
    public void loadNewDynamic()
    {
        GetNewDynamicParam param = new GetNewDynamicParam();
        // The request carries the last time followed users' dynamics were seen, as stored in
        // AppConfigStore. This fragment only reads that time and never writes it.
        param.time = AppConfigStore.getInstance().getLastFollowUserDynamicTime();
        DynamicApi.getNewDynamic(new HttpResponseListener<GetNewDynamicResult>(GetNewDynamicResult.class, new HttpResponseListener.ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object obj)
            {
                handleNewDynamicResult((GetNewDynamicResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (!isActivityGone())
                {
                    // 失败时不显示关注
                    concernAvatarLayout.setVisibility(View.GONE);
                }
            }

            public void handleNewDynamicResult(GetNewDynamicResult result)
            {
                if (isActivityGone())
                {
                    return;
                }
                DebugLog.info(TAG, "result: " + result);
                if (result == null || result.dataJson == null)
                {
                    return;
                }
                GetNewDynamicWrapper wrapper = result.dataJson;
                // An empty imageid hides the followed-user avatar; any other value shows it
                // through AvatarUtils. A null result or dataJson returns earlier and leaves the
                // previous state.
                if (wrapper == null || TextUtils.isEmpty(wrapper.imageid))
                {
                    concernAvatarLayout.setVisibility(View.GONE);
                } else
                {
                    concernAvatarLayout.setVisibility(View.VISIBLE);
                    AvatarUtils.loadAvatar(activity, concernAvatar, wrapper.imageid);
                }
            }
        }), activity, param);
    }

    public void loadLatestSession()
    {
        // Reads only the single newest session on a pool thread. This runs on each logged-in
        // refresh and on every IM message or contact change, and the view work is posted back
        // through handler.
        QueueThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // This uses getRecentSessions, whereas onClick's fallback uses
                // getRecentVisibleSessions, so the two lookups can pick different sessions.
                List<ChatSession> sessions = SessionDao.getRecentSessions(1);
                if (sessions != null && sessions.size() > 0)
                {
                    // 最新会话
                    latestSession = sessions.get(0);
                } else
                {
                    latestSession = null;
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 刷新会话
                        refreshLatestSession();
                    }
                });
            }
        });
    }

    private void refreshLatestSession()
    {
        // A null session hides the whole avatar block, which covers both the avatar and the unread
        // count.
        if (latestSession == null)
        {
            sessionAvatarLayout.setVisibility(View.GONE);
        } else
        {
            sessionAvatarLayout.setVisibility(View.VISIBLE);
            // 会话头像
            if (sessionAvatar != null)
            {
                // The opposite-sex default avatar serves as the placeholder and error image for
                // the other party's picture.
                int avatar = AvatarUtils.getOppositeDefaultAvatar();
                ImageRequest req = new ImageRequest.Builder().setSource(latestSession.getAvatar()).setPlaceholder(avatar)
                        .setErrorResId(avatar).setTarget(sessionAvatar).build();
                ImageLoader.getInstance().loadImage(activity, req);
            }
            if (unreadCountText != null)
            {
                // The badge is hidden first and shown again only for a positive count. A session
                // with 0 unread therefore clears a badge left from an earlier session.
                // ChatHelper.formatUnreadCount produces the badge text.
                unreadCountText.setVisibility(View.GONE);
                if (latestSession.getUnreadCount() > 0)
                {
                    unreadCountText.setVisibility(View.VISIBLE);
                    // 会话未读数
                    unreadCountText.setText(ChatHelper.formatUnreadCount(latestSession.getUnreadCount()));
                }
            }
        }
    }

    /**
     * 消息列表
     */
    public void loadMessageList()
    {
        HttpBaseParam reqParams = new HttpBaseParam();
        // Unlike the other requests, this one passes getActivity() rather than the cached
        // activity.
        MessageApi.getMessageList(new HttpResponseListener<MessageListResult>(MessageListResult.class, new HttpResponseListener.ResponseCallback()
        {
            @Override
            public void onSuccessResponse(Object obj)
            {
                handleMessageListResult((MessageListResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (!isActivityGone())
                {
                    // A failure clears the unread marker and recomputes the dot. A success with no
                    // body, by contrast, leaves both unchanged.
                    hasUnreadMessage = false;
                    unreadMessageIcon.setVisibility(View.GONE);
                    refreshTabState();
                    DebugLog.info(TAG, "result: " + failedResult.getReason());
                }
            }

            public void handleMessageListResult(MessageListResult result)
            {
                if (isActivityGone())
                {
                    return;
                }
                DebugLog.info(TAG, "result: " + result);
                if (result == null || result.dataJson == null)
                {
                    return;
                }

                int num = 0;
                List<MessageListResult.MessageListData> messages = result.dataJson;
                // An empty list leaves num at 0, so the marker is hidden below.
                if (messages.size() == 0)
                {
                } else
                {
                    // Only business types 20, 30, 31, 40, 50, 60 and 70 add their amount; all
                    // other types are ignored. Example: type 30 with amount 2, type 40 with amount
                    // 1 and type 99 with amount 5 give num 3, so the marker shows.
                    for (int i = 0; i < messages.size(); i++)
                    {
                        MessageListResult.MessageListData message = messages.get(i);
                        if (message.businessType == 20)
                        {
                            num += message.amount;
                            // For a type-20 entry with a positive amount, the content and time
                            // (formatted MM-dd HH:mm, using the current time when time is 0 or
                            // less) are saved as the latest message info. The break then leaves
                            // the loop, so entries after it add nothing to num.
                            if (message.amount > 0)
                            {
                                String latestTime = TimeUtils.formatMillis(new Date().getTime(), "MM-dd HH:mm");
                                String time = message.time > 0 ? TimeUtils.formatMillis(message.time, "MM-dd HH:mm") : latestTime;
                                String content = message.latestData == null ? "" : message.latestData.content;
                                UserDataStore store = UserDataStore.getInstance();
                                LatestMessageInfo info = new LatestMessageInfo();
                                info.latestReplycontent = content;
                                info.latestTime = time;
                                store.saveLatestMessageInfo(info);
                                break;
                            }
                        } else if (message.businessType == 30 || message.businessType == 31)
                        {
                            num += message.amount;
                        } else if (message.businessType == 40)
                        {
                            num += message.amount;
                        } else if (message.businessType == 70)
                        {
                            num += message.amount;
                        } else if (message.businessType == 50 || message.businessType == 60)
                        {
                            num += message.amount;
                        }
                    }
                }
                // Any positive total sets the flag the red dot reads, shows the marker and
                // recomputes the dot. A total of zero clears all three.
                if (num > 0)
                {
                    hasUnreadMessage = true;
                    unreadMessageIcon.setVisibility(View.VISIBLE);
                    refreshTabState();
                } else
                {
                    hasUnreadMessage = false;
                    unreadMessageIcon.setVisibility(View.GONE);
                    refreshTabState();
                }

            }
        }), getActivity(), reqParams);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver that initViews registered, using the same cached activity,
        // before the base class is torn down.
        if (userInfoReceiver != null)
        {
            activity.unregisterReceiver(userInfoReceiver);
        }
        super.onDestroy();
    }

    private boolean isActivityGone()
    {
        // True when the fragment has no activity (it is detached) or its activity is finishing.
        // Each HTTP and asset callback in this class checks it before touching views.
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    /**
     * Any contact change reloads the newest session, so its avatar stays current.
     */
    @Override
    public void onContactChanged(ContactInfo contact)
    {
        // 刷新会话
        loadLatestSession();
    }

    /**
     * A message change in any session reloads the newest session, which also refreshes its unread
     * badge. The sessionId argument is not used.
     */
    @Override
    public void onMessageChanged(String sessionId)
    {
        // 刷新会话
        loadLatestSession();
    }
}
