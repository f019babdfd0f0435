/*
 * Shows the user's bookshelf as a list or a grid, with a header that can change content and a
 * floating gift button, and keeps the shelf in step with the server copy. Every shelf refresh goes
 * through reloadBooks, which reads BookshelfManager on QueueThreadPool and posts the result to
 * handler; handleMessage is the only place that fills books, puts the event and gift records in
 * front and updates the adapter. Sync runs on resume, on tab show and on pull-to-refresh, and
 * non-forced calls are limited to one a minute. Results appear as a sliding tip, or as a tab red
 * dot plus a pending count while the tab is hidden. The header switches among task, latest
 * dynamic-at message and social hint, tracked by headerMode, and handler also runs a once-a-second
 * countdown for the active gift event.
 */
package com.zaldeto.reader.bookshelf.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.CompareUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.BookshelfAdapter;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.bean.SpecialRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.BookShelfEditActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.LocalBookImportActivity;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.WifiImportActivity;
import com.zaldeto.reader.bookshelf.ui.childview.BookshelfModeDialog;
import com.zaldeto.reader.bookshelf.ui.childview.GiftPopDialog;
import com.zaldeto.reader.bookshelf.ui.commonview.BookshelfBottomDialog;
import com.zaldeto.reader.bookshelf.ui.commonview.HeaderGridView;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchActivity;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.tabindicator.TabMenusManagerProxy;
import com.zaldeto.reader.common.helper.OverlayHelper;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.helper.UrlBuilder;
import com.zaldeto.reader.common.mapping.UserGiftItemInfo;
import com.zaldeto.reader.common.tabfragment.BaseTabFragment;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.DynamicAtUtils;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.FreeBookListParam;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.TaskFreeBookResult;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.mapping.social.AvatarListParam;
import com.zaldeto.reader.me.mapping.social.AvatarListResult;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.api.TaskApi;
import com.zaldeto.reader.me.receiver.NightTimerReceiver;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.ReadHistoryActivity;
import com.zaldeto.reader.me.ui.activity.RechargeGiftCenterActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;
import com.zaldeto.reader.me.ui.task.SelectBookDialog;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as its own listener for swipe refresh, for clicks from the layout, the header and the
 * more popup, for NightTimerReceiver callbacks and for IM message changes; a single onClick switch
 * routes those clicks by view id.
 */
public class BookShelfFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, NightTimerReceiver.OnNightTimerListener, StringCallback {

    /**
     * Also used as the page name for StatReporter's page start and end calls in onTabShow and
     * onTabHide.
     */
    private static final String TAG = "BookShelfFragment";

    /**
     * What codes for handler. They share numbers with the MODE_ constants, but one set is only
     * compared with msg.what and the other only with headerMode, so the two never mix.
     */
    private static final int MSG_WHAT_RELOAD_BOOK_LIST = 1001;
    private static final int MSG_WHAT_COUNT_DOWN = 1002;

    /**
     * Values for headerMode. MODE_NONE means the header view is not attached to the grid; the
     * other three mean it is attached and name which of its three child areas is visible.
     */
    private static final int MODE_SOCIAL = 1000;
    private static final int MODE_TASK = 1001;
    private static final int MODE_DYNAMIC_AT = 1002;
    private static final int MODE_NONE = 1003;

    private SwipeRefreshLayout swipeLayout;
    private HeaderGridView shelfGrid;
    private BookshelfAdapter shelfAdapter;
    /**
     * 书架上显示的内容
     */
    private List<BaseBook> books;

    /**
     * Shown only when the merged list, special records included, has no entries.
     */
    private View emptyView;
    /**
     * Strip for the sliding result tip; newContentText inside it is the view that actually moves.
     */
    private LinearLayout newContentTips;
    private TextView newContentText;
    private View moreButton;
    /**
     * Built by the first toggleMorePopup call and reused afterwards, so its item listeners are
     * wired only once.
     */
    private PopupWindow morePopup = null;
    /**
     * Banner for leaving night mode; it is visible exactly when the stored ReadConfig says night,
     * and onTabShow, toggleNightMode and onNightTimer keep it in step.
     */
    private View daySwitchView;
    private ImageView blankImage = null;
    /**
     * 头部提示语的区域
     */
    private RelativeLayout noticeView = null;

    /**
     * 头的模式.
     */
    private int headerMode = MODE_NONE;
    /**
     * True between onTabShow and onTabHide. Sync results that arrive while it is false become a
     * pending count and a red dot, and the display-mode dialog or toast after a reload is only
     * offered while it is true.
     */
    private boolean fragmentShowing;
    /**
     * The last requested state of the gift entry, not its live visibility; animateGiftEntry
     * compares against it, so the many scroll callbacks only animate when the wanted state
     * actually changes.
     */
    private boolean giftVisible = true;

    // 在Tab未显示时同步成功，记录下来，等显示时再提示更新的数量
    private boolean pendingUpdate = false;
    /**
     * Holds the count of the latest sync that finished while hidden; each such sync overwrites it
     * instead of adding to it, and onTabShow clears it after the tip is shown.
     */
    private int pendingUpdateCount = 0;

    /**
     * 当前的福利活动状态.
     */
    private GiftManager.GiftState activeEvent = null;
    /**
     * Reused holder put at position 0 whenever activeEvent is active; handleMessage overwrites its
     * id and sort index from activeEvent on every reload.
     */
    private SpecialRecord specialRecord;
    /**
     * Reused holder for the user gift summary, put at position 0 whenever giftItems is not empty;
     * it carries the item count as style and the first item's source as title.
     */
    private SpecialRecord giftRecord;
    private List<UserGiftItemInfo> giftItems;
    /**
     * 活动的倒计时秒数.
     */
    private int countdownSeconds;

    /**
     * 书架头部，显示任务、动态或社交的入口
     */
    private View headerView;
    /**
     * Created only by loadFreeBook(true); both response paths dismiss it while the activity is not
     * finishing.
     */
    private Dialog loadingDialog;
    /**
     * Book picker from the last successful free book request; freeBookCallback closes it after a
     * choice.
     */
    private Dialog freeBookDialog;

    /**
     * Gift button: hidden while a task header is shown, otherwise scaled in and out by scrolling.
     */
    private View giftEntry;
    /**
     * Assigned in onCreateView; onResume and onTabShow skip syncing while it is still null.
     */
    private BookshelfManager bookShelfManager;
    /**
     * BottomDialog
     */
    private BookshelfBottomDialog bookMenu;
    /**
     * 最新动态
     */
    private DynamicAtMessageBody dynamicAtBody = null;

    /**
     * 最近一次同步成功的时间.
     */
    private long lastSyncTime = 0;

    /**
     * 日夜切换的监听器
     */
    private NightTimerReceiver nightTimerReceiver;
    /**
     * 社交提示是否已经统计过
     */
    private boolean socialHintShown = false;
    /**
     * 上次刷新头像的时间
     */
    private long lastAvatarRefreshTime = 0;
    /**
     * Avatar list from the last loadAvatars response that had data; only the first entry is drawn
     * in the social header.
     */
    private List<AvatarListData> avatars;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The night timer receiver is registered with the activity here and unregistered in onDestroy,
     * so it lives as long as this fragment instance rather than as long as its view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nightTimerReceiver = new NightTimerReceiver(this);
        getActivity().registerReceiver(nightTimerReceiver, NightTimerReceiver.createIntentFilter());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews has to run first, because it creates shelfAdapter and the views that
        // handleMessage writes to when the reload queued below comes back.
        View root = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        initViews(inflater, root, container);

        // bookShelfManager must be set before reloadBooks, whose worker runnable calls getAllBooks
        // on it, and both SpecialRecord holders must exist before handleMessage calls setters on
        // them.
        bookShelfManager = BookshelfManager.getInstance(getContext());
        specialRecord = new SpecialRecord();
        giftRecord = new SpecialRecord();
        reloadBooks();
        return root;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_fragment_bookshelf;
    }

    /**
     * Each resume reloads local books, forces a sync that skips the one-minute limit but shows no
     * tip, shows the red dot if the manager flagged a sync, reloads the gift event and gift items,
     * and may send the VIP daily sign.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.error(TAG, "onresume");
        reloadBooks();
        if (bookShelfManager != null) {
            syncServerBookShelf(true, false);
        }
        showRedDotIfSynced();
        loadSpecialEvents();
        checkDailySign();
        // The IM listener is added only when isGenderMatched holds, and onPause removes it under
        // the same test, so onMessageChanged only arrives while the fragment is resumed.
        if (UserAccountManager.getInstance().isGenderMatched()) {
            IMMessageDao.addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending reload, every countdown tick and any runnable still queued by
        // loadDynamicAt; the countdown starts again on the next resume through loadSpecialEvents
        // and refreshSpecialEvent.
        handler.removeCallbacksAndMessages(null);
        if (UserAccountManager.getInstance().isGenderMatched()) {
            IMMessageDao.removeListener(this);
        }
    }

    @Override
    protected int getIconRes() {
        return R.drawable.cb_frame_tab_bookshelf_selector;
    }

    /**
     * A count deferred while hidden is shown as a tip only if it is above zero, and is then
     * cleared. Unlike onResume, the sync here is not forced, so if the last success was under a
     * minute ago it only stops the spinner.
     */
    @Override
    protected void onTabShow() {
        DebugLog.error("bSFF", "onShowTabFragment!!");
        this.fragmentShowing = true;
        if (pendingUpdate) {
            if (pendingUpdateCount > 0) {
                showNewContentTips(getString(R.string.bookshelf_update_succ, pendingUpdateCount));
                pendingUpdate = false;
                pendingUpdateCount = 0;
            }
        }
        if (bookShelfManager != null) {
            reloadBooks();
            syncServerBookShelf(false, false);
        }
        // 把红点去掉
        TabMenusManagerProxy.getInstance().setRedDotVisible(TabConstants.TAB_ID_BOOKSHELF, false, true);
        // The header is chosen again on every show, because task status and account state may have
        // changed while the tab was hidden.
        updateHeaderView();
        StatReporter.onPageStart(TAG);
        if (daySwitchView != null) {
            // The banner is matched to the stored night flag each time the tab is shown.
            if (UserDataStore.getInstance().getReadConfig().isNight()) {
                daySwitchView.setVisibility(View.VISIBLE);
            } else {
                daySwitchView.setVisibility(View.GONE);
            }
        }
        // The avatar request limits itself to one every thirty minutes, so calling it on every
        // show costs nothing extra.
        loadAvatars();
        // The gift stat is reported only on shows where at least one gift item is cached.
        if (giftItems != null && giftItems.size() > 0) {
            StatReporter.reportEventPair(getActivity(), "View", "name", "gift9");
        }
    }

    /**
     * Chooses the header by priority: an unfinished shelf header task comes first; otherwise, when
     * isGenderMatched holds, a dynamic-at message or the social hint; otherwise the header is
     * removed. In the second case headerMode stays MODE_NONE right after attaching until the
     * loadDynamicAt callback sets it, so a scroll in that gap treats the grid as having no header.
     */
    private void updateHeaderView() {
        // 有未完成的任务时头部显示任务，否则显示动态或社交内容
        if (null != headerView) {
            Task task = TaskHandler.ins().getBookShelfHeaderTask();
            if (null != task && task.getStatus() != Task.TASK_STATUS_FINISHED) {
                if (headerMode == MODE_NONE) {
                    // 先去掉Adapter，加上头部之后再设置回来
                    shelfGrid.setAdapter(null);
                    // Calling removeHeaderView before addHeaderView drops any earlier attachment
                    // of the same view, so the header is not added twice.
                    shelfGrid.removeHeaderView(headerView);
                    shelfGrid.addHeaderView(headerView);
                    shelfGrid.setAdapter(shelfAdapter);
                    headerMode = MODE_TASK;
                }
                // With a task header the gift entry is hidden and giftVisible is cleared, so
                // animateGiftEntry brings it back once the header scrolls away.
                giftVisible = false;
                giftEntry.setVisibility(View.INVISIBLE);
                bindHeaderTask(task);
            } else {
                if (UserAccountManager.getInstance().isGenderMatched()) {
                    boolean refreshSocial;
                    // refreshSocial is true when the header was just attached or was showing task
                    // or dynamic-at content, and false when it already shows the social hint, so
                    // repeated shows keep the same hint number and avatar.
                    if (headerMode == MODE_NONE) {
                        // 先去掉Adapter，加上头部之后再设置回来
                        shelfGrid.setAdapter(null);
                        shelfGrid.removeHeaderView(headerView);
                        shelfGrid.addHeaderView(headerView);
                        shelfGrid.setAdapter(shelfAdapter);
                        refreshSocial = true;
                    } else {
                        refreshSocial = headerMode == MODE_TASK || headerMode == MODE_DYNAMIC_AT;
                    }
                    giftVisible = true;
                    giftEntry.setVisibility(View.VISIBLE);
                    // 加载最新的动态
                    loadDynamicAt(refreshSocial);
                } else {
                    // Detaching here does not reset the adapter as the attach paths do; headerMode
                    // goes back to MODE_NONE, which also lets the long-press handler accept
                    // position 0 again.
                    if (headerMode == MODE_TASK || headerMode == MODE_SOCIAL || headerMode == MODE_DYNAMIC_AT) {
                        shelfGrid.removeHeaderView(headerView);
                        headerMode = MODE_NONE;
                    }
                    giftVisible = true;
                    giftEntry.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the task area from the task's id or extra string. The branches are tested in order and
     * the first match wins, so an EVERYDAY_SIGN task gets the sign text even if its extra is
     * FREEBOOK; if nothing matches, both text views keep their previous text. The task is also
     * kept as the header's tag.
     */
    private void bindHeaderTask(Task task) {
        if (null != task) {
            headerView.setTag(task);
            TextView mainView = (TextView) headerView.findViewById(R.id.tv_notice_main);
            TextView subView = (TextView) headerView.findViewById(R.id.tv_task_entrance);
            // 根据任务设置提示的文字
            if (task.getTaskId() == Task.EVERYDAY_SIGN) {
                // Only the daily sign text includes a value, the task's current reward from
                // getCurReward.
                mainView.setText(getString(R.string.bookshelf_notice_main_sign_info, task.getCurReward()));
                subView.setText(R.string.bookshelf_notice_sub_info_sign);
            } else if (TaskHandler.ins().isNewUserSignTask(task.getTaskId())) {
                // 新用户签到，显示为签到
                mainView.setText(R.string.bookshelf_notice_main_new_user_sign);
                subView.setText(R.string.bookshelf_notice_sub_info_sign);
            } else if (task.getTaskId() == Task.NEW_USER_START_HONGBAO) {
                mainView.setText(R.string.bookshelf_notice_main_new_user_gift);
                subView.setText(R.string.bookshelf_notice_sub_info_sign);
            } else if ("FREEBOOK".equals(task.getTaskExtra())) {
                mainView.setText(R.string.bookshelf_notice_vip_free_book);
                subView.setText(R.string.bookshelf_notice_sub_info);
            } else if (task.getTaskId() == Task.NEW_USER_END_HONGBAO) {
                mainView.setText(R.string.bookshelf_notice_main_new_user_last_gift);
                subView.setText(R.string.bookshelf_notice_sub_info_sign);
            } else if (task.getTaskId() == Task.NEW_USER_CHOOSE_BOOK) {
                mainView.setText(R.string.bookshelf_notice_new_user_free_book);
                subView.setText(R.string.bookshelf_notice_sub_info);
            }
            // Shows the task area, hides the other two and records MODE_TASK, so the header is
            // consistent whichever branch above ran.
            headerView.findViewById(R.id.fl_task_content).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.rl_content_social).setVisibility(View.GONE);
            headerView.findViewById(R.id.ll_dynamic_at).setVisibility(View.GONE);
            headerMode = MODE_TASK;
        }
    }

    /**
     * 头部显示社交的内容，refreshSocial 为 true 时刷新提示文字和头像.
     */
    private void showSocialHeader(boolean refreshSocial) {
        // The hint number is re-rolled and the avatar reloaded only when refreshSocial is true.
        // Otherwise only the visibility switches.
        if (refreshSocial) {
            ((android.widget.TextView) headerView.findViewById(R.id.tv_socical_info))
                    .setText(getString(R.string.bookshelf_social_header_hint, CompareUtils.randomInt(10, 20)));
            // Called from the loadDynamicAt fallback and from the avatar response; the avatar
            // response passes true so a new list is drawn at once. Only avatars[0] is used, loaded
            // with the default avatar as both placeholder and error image.
            ImageView imageView = (ImageView) headerView.findViewById(R.id.civ_avatar);
            // 将头像显示出来
            if (null != avatars && avatars.size() > 0) {
                ImageRequest request =
                        new ImageRequest.Builder().setSource(avatars.get(0).imageid)
                                .setPlaceholder(R.mipmap.mine_default_avatar)
                                .setErrorResId(R.mipmap.mine_default_avatar).setTarget(imageView).build();
                ImageLoader.getInstance().loadImage(getActivity(), request);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        // The area switch and MODE_SOCIAL are applied whatever refreshSocial is.
        headerView.findViewById(R.id.fl_task_content).setVisibility(View.GONE);
        headerView.findViewById(R.id.ll_dynamic_at).setVisibility(View.GONE);
        headerView.findViewById(R.id.rl_content_social).setVisibility(View.VISIBLE);
        headerMode = MODE_SOCIAL;
        // The stat event fires once per fragment instance, since socialHintShown is never reset.
        if (!socialHintShown) {
            StatReporter.reportEventPair(getActivity(), "View", "name", "rosehint3");
            socialHintShown = true;
        }
    }

    /**
     * Asks DynamicAtUtils for the latest at-message; the unread count it also returns is not used
     * here. The result is dropped if the activity is already destroyed; otherwise it is posted to
     * handler so the view work runs on handler's thread, and onPause discards a post that is still
     * waiting.
     */
    private void loadDynamicAt(final boolean refreshSocial) {
        DynamicAtUtils.loadLatestAtMessage(new DynamicAtUtils.Callback() {
            @Override
            public void onResult(final IMMessage latestMessage, final int unReadCount) {
                if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (latestMessage != null && latestMessage.msgBody != null) {
                                // The body is cast to DynamicAtMessageBody and kept, because a
                                // click on ll_dynamic_at uses its chat id and sender to open the
                                // chat.
                                dynamicAtBody = (DynamicAtMessageBody) latestMessage.msgBody;
                                // 展示出来
                                headerView.findViewById(R.id.ll_dynamic_at).setVisibility(View.VISIBLE);
                                headerView.findViewById(R.id.fl_task_content).setVisibility(View.GONE);
                                headerView.findViewById(R.id.rl_content_social).setVisibility(View.GONE);
                                headerMode = MODE_DYNAMIC_AT;
                                CircleImageView iconView =
                                        (CircleImageView) headerView.findViewById(R.id.iv_avatar);
                                android.widget.TextView nicknameView =
                                        (android.widget.TextView) headerView.findViewById(R.id.tv_nickname);
                                DynamicAtUtils.bindDynamicAt(getActivity(), iconView, nicknameView, dynamicAtBody);
                            } else {
                                // With dynamicAtBody cleared, a click on the at-message area does
                                // nothing.
                                dynamicAtBody = null;
                                // 没有动态就显示社交的内容
                                showSocialHeader(refreshSocial);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops a running refresh spinner without a tip, so a pull started before the tab was hidden
     * does not keep spinning; with fragmentShowing false, later sync results go to
     * markPendingUpdate.
     */
    @Override
    protected void onTabHide() {
        StatReporter.onPageEnd(TAG);
        fragmentShowing = false;
        DebugLog.error("onHideTabFragment", "isFragmentShowing:" + fragmentShowing);
        finishRefresh("", false);
    }

    @Override
    protected void initView(View root) {
    }

    /**
     * Called by IMMessageDao while the listener is registered; it passes false so that falling
     * back to the social header keeps the hint number and avatar it already shows.
     */
    @Override
    public void onMessageChanged(String sessionId) {
        // 有新消息时重新加载头部的动态
        loadDynamicAt(false);
    }

    /**
     * headerView is inflated with no parent and attached to the grid only later by
     * updateHeaderView. The saved list or grid preference is applied before the adapter is set, so
     * the first layout already has the right number of columns.
     */
    private void initViews(LayoutInflater inflater, View viewRoot, ViewGroup container) {
        swipeLayout = (SwipeRefreshLayout) viewRoot.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.global_theme_red);
        swipeLayout.setOnRefreshListener(this);
        moreButton = viewRoot.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        viewRoot.findViewById(R.id.iv_search).setOnClickListener(this);
        giftEntry = viewRoot.findViewById(R.id.iv_gift);
        giftEntry.setOnClickListener(this);
        headerView = inflater.inflate(R.layout.item_bookshelf_headerview, null);
        headerView.findViewById(R.id.tv_task_entrance).setOnClickListener(this);
        headerView.findViewById(R.id.rl_notice_view).setOnClickListener(this);
        noticeView = (RelativeLayout) headerView.findViewById(R.id.rl_notice_view);
        headerView.findViewById(R.id.rl_content_social).setOnClickListener(this);
        headerView.findViewById(R.id.ll_dynamic_at).setOnClickListener(this);
        shelfGrid = (HeaderGridView) viewRoot.findViewById(R.id.lv_shelf);
        shelfGrid.setOnItemClickListener(itemClickListener);
        shelfGrid.setOnItemLongClickListener(itemLongClickListener);
        shelfAdapter = new BookshelfAdapter(getContext());
        setListMode(AppConfigStore.getInstance().isBookshelfList() ? BookshelfAdapter.MODE_LIST : BookshelfAdapter.MODE_GRID);
        shelfGrid.setAdapter(shelfAdapter);
        shelfGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pull-to-refresh is enabled only when the list cannot scroll further up, that is
                // when it sits at its top, so a downward drag in mid-list scrolls instead of
                // refreshing. This is checked only when the scroll state changes.
                if (!view.canScrollVertically(-1)) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The gift entry follows the header: once the estimated scroll offset reaches the
                // notice area's bottom edge it scales in, and scrolling back above that edge
                // scales it out. With noticeView.getBottom() at 120 px, an offset of 150 shows it
                // and 80 hides it. Without a header it is simply made visible if it was left
                // invisible.
                if (MODE_NONE != headerMode && null != noticeView) {
                    if (computeScrollOffset(view) >= noticeView.getBottom()) {
                        animateGiftEntry(true);
                    } else {
                        animateGiftEntry(false);
                    }
                } else {
                    if (giftEntry.getVisibility() == View.INVISIBLE) {
                        giftEntry.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        emptyView = viewRoot.findViewById(R.id.empty_view);
        viewRoot.findViewById(R.id.tv_empty_btn).setOnClickListener(this);
        newContentTips = (LinearLayout) viewRoot.findViewById(R.id.ll_new_content_tips);
        newContentText = (TextView) viewRoot.findViewById(R.id.tv_new_content_tips);
        daySwitchView = viewRoot.findViewById(R.id.fl_switch_to_day);
        daySwitchView.setOnClickListener(this);
        this.blankImage = (ImageView) viewRoot.findViewById(R.id.iv_blank);
        if (null != this.blankImage) {
            // The blank spacer is made full width and as tall as the status bar.
            LinearLayout.LayoutParams p =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DeviceUtils4.getStatusBarHeightInt(getActivity()));
            this.blankImage.setLayoutParams(p);
        }
    }

    /**
     * Popup item cases call toggleMorePopup after their own work; the popup is open at that point,
     * so the call closes it. popup_main is the popup's full-screen root, so a tap outside the
     * items just closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_dynamic_at:
                // 跳到最新动态的对话
                if (null != dynamicAtBody) {
                    ChatActivity.startChatWithType(getActivity(), dynamicAtBody.chatId, dynamicAtBody.from, 4);
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "dynamicAt4");
                }
                break;
            case R.id.popup_main:
                toggleMorePopup();
                break;
            case R.id.view_wifi:
                Intent it = new Intent(getActivity(), WifiImportActivity.class);
                getActivity().startActivity(it);
                toggleMorePopup();
                break;
            case R.id.view_local:
                LocalBookImportActivity.open(getActivity());
                toggleMorePopup();
                break;
            case R.id.view_edit:
                // it was declared in the view_wifi case; all cases of one switch share a single
                // scope, so it is only reassigned here.
                it = new Intent(getActivity(), BookShelfEditActivity.class);
                getActivity().startActivity(it);
                toggleMorePopup();
                break;
            case R.id.view_theme:
                toggleNightMode();
                toggleMorePopup();
                break;
            case R.id.view_switch_mode:
                switchListGridMode();
                toggleMorePopup();
                StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf12");
                break;
            case R.id.view_history:
                ActivityUtils.startActivity(getActivity(), ReadHistoryActivity.class);
                toggleMorePopup();
                break;
            case R.id.iv_more:
                toggleMorePopup();
                break;
            case R.id.iv_search:
                SearchActivity.start(getActivity(), "");
                break;
            case R.id.iv_gift:
                // The gift button picks the task center by TaskManager's new-user mode;
                // rl_notice_view and tv_task_entrance below open the same screen and differ only
                // in the stat event they report.
                ActivityUtils.startActivity(getActivity(),
                        TaskManager.ins().isInNewUserTaskMode() ? NewUserTaskCenterActivity.class
                                : TaskCenterActivity.class);
                StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf17");
                break;
            case R.id.tv_empty_btn:
                MainActivity.start(getActivity(), TabConstants.TAB_ID_BOOKSTORE);
                break;
            case R.id.fl_switch_to_day:
                toggleNightMode();
                StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf13");
                break;
            case R.id.rl_notice_view:
            case R.id.tv_task_entrance:
                ActivityUtils.startActivity(getActivity(),
                        TaskManager.ins().isInNewUserTaskMode() ? NewUserTaskCenterActivity.class
                                : TaskCenterActivity.class);
                StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf16");
                break;
            case R.id.rl_content_social:
                // The circle can only be opened when the host activity is MainActivity; under any
                // other host the click does nothing.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openCircle("", 2);
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "rosehint3");
                }
                break;
        }
    }

    /**
     * Night模式切换.
     */
    private void toggleNightMode() {
        // The overlay change is chosen from the old value, then the flag is flipped and saved, and
        // the banner follows the new value; starting from day, showOverlay runs, night becomes
        // true and the banner appears.
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
        boolean night = readConfig.isNight();
        if (night) {
            OverlayHelper.fadeOutOverlay();
        } else {
            OverlayHelper.showOverlay();
        }
        readConfig.setNight(!night);
        UserDataStore.getInstance().saveReadConfig(readConfig);
        updateDaySwitch(readConfig.isNight());
    }

    private void updateDaySwitch(boolean night) {
        if (null != daySwitchView) {
            daySwitchView.setVisibility(night ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示或关闭"更多"弹窗
     */
    private void toggleMorePopup() {
        // Works as a toggle: an open popup is closed; otherwise it is built on first use and
        // shown. Icons and labels are refreshed on every opening so they name the other theme and
        // the other layout; in list mode, for example, the switch item offers grid.
        if (null != morePopup && morePopup.isShowing()) {
            morePopup.dismiss();
        } else {
            if (null == morePopup) {
                View popup = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bookshelf_more, null);
                morePopup = new PopupWindow(popup);
                morePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                morePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // 给内容添加事件
                popup.findViewById(R.id.popup_main).setOnClickListener(this);
                popup.findViewById(R.id.view_wifi).setOnClickListener(this);
                popup.findViewById(R.id.view_local).setOnClickListener(this);
                popup.findViewById(R.id.view_edit).setOnClickListener(this);
                popup.findViewById(R.id.view_theme).setOnClickListener(this);
                popup.findViewById(R.id.view_switch_mode).setOnClickListener(this);
                popup.findViewById(R.id.view_history).setOnClickListener(this);
            }
            ImageView iconView = (ImageView) morePopup.getContentView().findViewById(R.id.iv_theme_icon);
            TextView themeView = (TextView) morePopup.getContentView().findViewById(R.id.tv_theme);
            boolean night = UserDataStore.getInstance().getReadConfig().isNight();
            iconView.setImageResource(night ? R.mipmap.bookshelf_more_daytime : R.mipmap.bookshelf_more_night);
            themeView.setText(night ? R.string.bookshelf_more_theme_day : R.string.bookshelf_more_theme_night);

            ImageView modeIconView =
                    (ImageView) morePopup.getContentView().findViewById(R.id.iv_switch_mode_icon);
            TextView modeTextView = (TextView) morePopup.getContentView().findViewById(R.id.tv_switch_mode);
            boolean list = shelfAdapter.getDisplayMode() == BookshelfAdapter.MODE_LIST;
            modeIconView.setImageResource(list ? R.mipmap.bookshelf_more_gongge_switch
                    : R.mipmap.bookshelf_more_list_switch);
            modeTextView.setText(list ? R.string.bookshelf_switch_mode_grid : R.string.bookshelf_switch_mode_list);

            // 按系统版本选择不同的显示方式
            if (DeviceUtils4.getSdkInt() <= 23) {// 以moreButton为锚点显示
                // On SDK 23 and below the popup is dropped below moreButton and shifted up by
                // moreButton.getBottom(); on newer SDKs it is placed at 0,0 of the window with
                // gravity 0.
                morePopup.showAsDropDown(moreButton, 0, -moreButton.getBottom());
            } else {// 在整个屏幕的坐标中显示
                morePopup.showAtLocation(moreButton, 0, 0, 0);
            }
        }
    }

    /**
     * The only route by which the shelf list is refreshed. getAllBooks runs on a QueueThreadPool
     * worker, and the result travels in a MSG_WHAT_RELOAD_BOOK_LIST message so that books and the
     * adapter are only touched inside handleMessage. Some callers, such as onTopClick, call this
     * from a pool thread.
     */
    private void reloadBooks() {
        // 在线程中读取书架
        QueueThreadPool.execute(new Runnable() {
            public void run() {
                List<BaseBook> novels = bookShelfManager.getAllBooks();
                Message message = handler.obtainMessage();
                message.what = MSG_WHAT_RELOAD_BOOK_LIST;
                message.obj = novels;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 从服务器端获取最新的书架内容.
     *
     * @param force   是否忽略一分钟内的同步间隔
     * @param showTip 是否显示提示语
     */
    private void syncServerBookShelf(final boolean force, final boolean showTip) {
        final long now = System.currentTimeMillis();
        // 非强制的情况下，距上次同步不到一分钟就不触发了
        if (!force && now - lastSyncTime < 60 * 1000) {
            // With force false and the last success 40 s ago, 40 000 ms is under 60 000, so no
            // request is made and only the spinner stops; 70 s ago goes to the server, and force
            // true skips the check.
            finishRefresh("", false);
        } else {
            // Whatever thread these callbacks run on, their UI work goes through finishRefresh,
            // markPendingUpdate or reloadBooks, each of which moves the work to the UI or handler
            // thread.
            bookShelfManager.syncBookshelf(new BookshelfManager.SyncListener() {
                @Override
                public void onSynced(int count) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    } else {
                        // lastSyncTime takes the moment the request started, not when it ended,
                        // and is set only on success, so after a failure the next non-forced call
                        // goes to the server at once.
                        lastSyncTime = now;
                        reloadBooks();
                        // A count of 0 gives the empty-update text; a count of 3 gives the update
                        // text formatted with 3.
                        String msg =
                                count == 0 ? getString(R.string.bookshelf_update_succ_empty) : getString(
                                        R.string.bookshelf_update_succ, count);
                        finishRefresh(msg, showTip);
                        // Only non-zero counts are deferred, and markPendingUpdate only keeps them
                        // while the tab is hidden.
                        if (count > 0) {
                            markPendingUpdate(count);
                        }
                    }
                }

                @Override
                public void onSyncFailed(String msg) {
                    DebugLog.error("syncServerBookShelf", "onSyncFail:" + msg);
                    finishRefresh(msg, showTip);
                }
            });
        }
    }

    /**
     * Dispatches on item type: local files open LocalReadActivity by id, server records open
     * GenuineReadActivity with no chapter id, and special records open the page of their event.
     * Opening a server record also saves the current time in seconds through setLastLrt.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter().getItem(position) instanceof LocalBook) {
                LocalBook book = (LocalBook) parent.getAdapter().getItem(position);
                LocalReadActivity.openBook(getActivity(), book.getId());
            } else if (parent.getAdapter().getItem(position) instanceof NovelRecord) {
                final NovelRecord record = ((NovelRecord) parent.getAdapter().getItem(position));
                GenuineReadActivity.GenuineReadParams params = new GenuineReadActivity.GenuineReadParams();
                params.bookId = record.getBid();
                params.bookName = record.getBookName();
                params.coverUrl = record.getCover();
                params.authorName = record.getAuthorName();
                params.from = "shelf";
                params.chapterId = null;
                GenuineReadActivity.start(getActivity(), params);
                // 设置上次最近阅读时间
                AppConfigStore.getInstance().setLastLrt(System.currentTimeMillis() / 1000);
                // When getRect() is 1, rect is written back as 0 off the UI thread after the
                // reader opens.
                if (record.getRect() == 1) {
                    QueueThreadPool.execute(new Runnable() {
                        public void run() {
                            BookshelfManager.getInstance(getActivity()).updateRect(
                                    record.getBid(), 0);
                        }
                    });
                }
            } else if (parent.getAdapter().getItem(position) instanceof SpecialRecord) {
                // 活动入口，跳转到福利界面
                SpecialRecord specialRecord = ((SpecialRecord) parent.getAdapter().getItem(position));
                if (GiftManager.isChargeActivity(specialRecord.getSpecialId())) {
                    // source stays empty for charge activities other than ACTIVITY_CHARGE and
                    // ACTIVITY_CHARGE_BONUS.
                    String source = "";
                    if (specialRecord.getSpecialId() == GiftManager.ACTIVITY_CHARGE) {
                        source = "gift1";
                    } else if (specialRecord.getSpecialId() == GiftManager.ACTIVITY_CHARGE_BONUS) {
                        source = "gift4";
                    }
                    RechargeGiftCenterActivity.start(getContext(), source);
                } else if (GiftManager.ACTIVITY_BOOK_GIFT == specialRecord.getSpecialId()) {
                    // The free book gift loads its choices with a loading dialog, since here the
                    // user has tapped and is waiting.
                    loadFreeBook(true);
                } else if (specialRecord.getSpecialId() == SpecialRecord.SPECIAL_RECORD_ID) {
                    // SPECIAL_RECORD_ID is the id handleMessage gives giftRecord, so tapping the
                    // gift summary opens the gift center web page.
                    String url = UrlBuilder.buildShowPageUrl();
                    String name = getString(R.string.user_gift_center_title);
                    OpenWebViewActivity.start(getActivity(), name, url);
                    StatReporter.reportEventPair(getContext(), "Click", "name", "gift9");
                }
            }
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header whenever one is shown (any mode but MODE_NONE), so
                    // that position is skipped then. Returning true consumes the long press, so
                    // no item click follows it.
                    if (position != 0 || headerMode == MODE_NONE) {
                        // Special records get no menu; every other item is cast to BaseBook and
                        // shown in the bottom menu, and setBookshelfLc is recorded.
                        if (!(parent.getAdapter().getItem(position) instanceof SpecialRecord)) {
                            showBookMenu((BaseBook) parent.getAdapter().getItem(position));
                            StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf7");
                            AppConfigStore.getInstance().setBookshelfLc();
                        }
                    }
                    return true;
                }
            };

    /**
     * Bottom menu actions; each receives the book the menu was opened for.
     */
    private BookshelfBottomDialog.BookActionListener itemMenuListener =
            new BookshelfBottomDialog.BookActionListener() {
                @Override
                public void onInfoClick(BaseBook book) {
                    // 跳转到详情页
                    if (book instanceof NovelRecord) {
                        BookDetailSource detailSource = new BookDetailSource(2);
                        BookDetailActivity.start(getActivity(), ((NovelRecord) book).getBid(), detailSource);
                    }
                }

                @Override
                public void onTopClick(final BaseBook book) {
                    if (null != book) {
                        // The selected flag is flipped before the write on DefaultThreadPool, so
                        // the toast below shows the new state without waiting; after the write a
                        // reload redraws the shelf from storage.
                        book.setSelected(!book.isSelected());
                        DefaultThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (book instanceof LocalBook) {
                                    bookShelfManager.updateLocalBook((LocalBook) book);
                                } else if (book instanceof NovelRecord) {
                                    bookShelfManager.updateRecord((NovelRecord) book);
                                }
                                reloadBooks();
                            }
                        });
                        ToastUtils.showToast(getActivity(), book.isSelected() ? R.string.bookshelf_tool_top_on
                                : R.string.bookshelf_tool_top_off);
                        StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf8");
                    }
                }

                @Override
                public void onAutoBuyClick(BaseBook book) {
                    if (book instanceof NovelRecord) {
                        final NovelRecord record = (NovelRecord) book;
                        // Auto-order is flipped in memory and saved in the background; no reload
                        // follows.
                        record.setAutoOrder(!record.isAutoOrder());
                        DefaultThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                bookShelfManager.updateRecord(record);
                            }
                        });
                        ToastUtils.showToast(getActivity(), record.isAutoOrder() ? R.string.bookshelf_tool_autobuy_on
                                : R.string.bookshelf_tool_autobuy_off);
                        StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf9");
                    }
                }

                @Override
                public void onShareClick(BaseBook book) {
                    if (book instanceof NovelRecord) {
                        ShareDialog shareDialog = new ShareDialog(getActivity(), "fromBook", "bookshelf");
                        shareDialog.showForRecord((NovelRecord) book);
                    }
                }

                @Override
                public void onDeleteClick(BaseBook book) {
                    if (book instanceof NovelRecord) {
                        // Removal runs directly in this callback, before the reload is queued; a
                        // local book goes through the list-based remove as a one-element list.
                        bookShelfManager.removeBook(((NovelRecord) book).getBid());
                    } else if (book instanceof LocalBook) {
                        List<LocalBook> localBooks = new ArrayList<LocalBook>();
                        localBooks.add((LocalBook) book);
                        bookShelfManager.removeLocalBooks(localBooks);
                    } else {
                        // 只会是本地和线上的两种书，否则抛出异常
                        throw new IllegalStateException("Delete type can only be NovelRecord or LocalBook");
                    }
                    ToastUtils.showToast(getContext(), R.string.bookshelf_tool_delete_done);
                    reloadBooks();
                    StatReporter.reportEventPair(getActivity(), "Click", "name", "bookshelf10");
                }

                @Override
                public void onOtherAction(BaseBook book) {
                    // 没有登录就走登录流程，否则显示打赏
                    if (!UserAccountManager.getInstance().isLoggedIn()) {
                        // A user who is not logged in is sent to login with from-code 36 whatever
                        // the book type; the type check only applies once logged in.
                        LoginActivity.startWithFrom(getActivity(), 36);
                    } else if (book instanceof NovelRecord) {
                        RewardDialog rewardDialog =
                                new RewardDialog(getActivity(), ((NovelRecord) book).getBid(), book.getBookName()
                                        , new BookDetailSource(6, ""));
                        rewardDialog.show();
                    } else {
                        throw new IllegalStateException("Delete type can only be NovelRecord or LocalBook");
                    }
                }
            };

    /**
     * Every shelf update and countdown tick arrives here. The handler is built with the
     * no-argument constructor, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_RELOAD_BOOK_LIST:
                    List<BaseBook> novels = (List<BaseBook>) msg.obj;
                    if (books == null) {
                        books = new ArrayList<BaseBook>();
                    }
                    books.clear();
                    // After the copy, the event record and then the gift record are each inserted
                    // at index 0, so with both present the order is gift record, event record,
                    // then the stored books; 5 books become 7 entries.
                    books.addAll(novels);
                    if (activeEvent != null && activeEvent.isActive()) {
                        specialRecord.setSpecialId(activeEvent.getActivityId());
                        specialRecord.setSortIndex(activeEvent.getDiscount());
                        books.add(0, specialRecord);
                    }
                    if (null != giftItems && giftItems.size() > 0) {
                        giftRecord.setSpecialId(SpecialRecord.SPECIAL_RECORD_ID);
                        giftRecord.setStyle(giftItems.size());
                        giftRecord.setTitle(giftItems.get(0).source);
                        books.add(0, giftRecord);
                    }
                    shelfAdapter.setBooks(books);
                    shelfAdapter.notifyDataSetChanged();
                    // The empty test counts special records too, so a shelf with no books but an
                    // active event hides the empty view.
                    if (books.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        shelfGrid.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        shelfGrid.setVisibility(View.VISIBLE);
                    }
                    // 显示模式选择的对话框，已经显示过就提示当前的模式
                    if (fragmentShowing) {
                        // After a reload while the tab is visible, the one-time mode dialog takes
                        // precedence, and the mode toast is only considered when the dialog was
                        // not shown.
                        if (!maybeShowModeTip()) {
                            maybeShowModeToast();
                        }
                    }
                    break;
                case MSG_WHAT_COUNT_DOWN:
                    // Counts down one second per message: with 3 seconds left, the ticks at 1, 2
                    // and 3 s give 2, 1 and 0, and the tick at 4 s clears activeEvent and reloads,
                    // which removes the event record from the shelf.
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        shelfAdapter.setCountdownSeconds(countdownSeconds);
                        shelfAdapter.notifyDataSetChanged();
                        // 每一秒钟触发一次
                        handler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 1000);
                    } else {
                        // 活动已经过期，清空活动状态，然后重载图书
                        activeEvent = null;
                        reloadBooks();
                    }
                    break;
            }
        }
    };

    private void showBookMenu(BaseBook book) {
        if (null == bookMenu) {
            // The bottom menu is created on first long press and reused for every later book.
            bookMenu = new BookshelfBottomDialog(getActivity());
        }
        bookMenu.showBook(book, itemMenuListener);
    }

    @Override
    public void onRefresh() {
        // A pull by the user is forced and asks for a tip, so it always ends with a result or
        // failure message.
        syncServerBookShelf(true, true);
    }

    /**
     * Does nothing once the activity is gone or finishing, and otherwise works on the UI thread. A
     * tip needs both tip true and a spinner that is still running, so a refresh that was already
     * stopped shows nothing.
     */
    private void finishRefresh(final String msg, final boolean tip) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 必须在UI线程中
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                    if (tip) {
                        showNewContentTips(msg);
                    }
                }
            }
        });
    }

    /**
     * Empty text or missing views leave the strip untouched.
     */
    public void showNewContentTips(String text) {
        if (newContentTips == null || newContentText == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        int tipsHeight = (int) getResources().getDimension(R.dimen.ll_bookshelf_new_content_tips_height);
        FrameLayout.LayoutParams p =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // The strip is pushed 48 dp down while a task header is shown and the gift entry is
        // hidden; otherwise it sits at the top.
        if (headerMode == MODE_TASK && giftEntry.getVisibility() == View.INVISIBLE) {
            p.topMargin = (int) getResources().getDimension(R.dimen.dp_48);
        } else {
            p.topMargin = 0;
        }
        newContentTips.setLayoutParams(p);
        newContentTips.setVisibility(View.VISIBLE);
        newContentText.setText(text);
        // Both animators run in one set on the same property: anim1 slides the text in over 400
        // ms, anim2 waits 2200 ms and slides it out over 400 ms, so after 2600 ms the strip is set
        // GONE.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(newContentText, "translationY", -tipsHeight, 0);
        anim1.setDuration(400);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(newContentText, "translationY", 0, -tipsHeight);
        anim2.setStartDelay(2200);
        anim2.setDuration(400);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(anim1, anim2);
        animSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                newContentTips.setVisibility(View.GONE);
            }
        });
        animSet.start();
    }

    /**
     * 更新成功但是并没有显示
     */
    private void markPendingUpdate(final int count) {
        // Acts only while the tab is hidden. The red dot is turned on through the UI thread, and
        // the count replaces any earlier pending count, so hidden syncs of 2 and then 3 end with a
        // tip for 3.
        if (!fragmentShowing) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TabMenusManagerProxy.getInstance().setRedDotVisible(TabConstants.TAB_ID_BOOKSHELF, true, true);
                }
            });
            pendingUpdate = true;
            pendingUpdateCount = count;
        }
    }

    private void showRedDotIfSynced() {
        // The manager's synced flag is consumed here: the red dot is shown once and resetSynced
        // clears the flag, so the next resume does not show it again for the same sync.
        BookshelfManager bookshelfManager = BookshelfManager.getInstance(getActivity());
        boolean synced = bookshelfManager.isSynced();
        if (synced) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TabMenusManagerProxy.getInstance().setRedDotVisible(TabConstants.TAB_ID_BOOKSHELF, true, false);
                }
            });
            bookshelfManager.resetSynced();
        }
    }

    // ------------根据滚动的高度确定悬浮按钮的显示和隐藏
    private int computeScrollOffset(AbsListView view) {
        // Estimates how far the list has scrolled, assuming every row is as tall as the first
        // visible child: first visible position 2, child top -30 and height 200 give 30 + 2 × 200
        // = 430. An empty list gives 0.
        int firstVisableItem = 0;
        int firstVisableItemY = 0;
        int offset = 0;
        if (view != null && view.getChildAt(0) != null) {
            View firstChildAt = view.getChildAt(0);
            firstVisableItem = view.getFirstVisiblePosition();
            firstVisableItemY = -firstChildAt.getTop();
            offset = firstVisableItemY + firstVisableItem * firstChildAt.getHeight();
        }
        return offset;
    }

    private void animateGiftEntry(final boolean show) {
        // Animates only when the requested state differs from giftVisible. Showing scales from 0
        // to 1.2 and, from 180 ms, back to 1.0; hiding scales from 1 to 0. The set's 200 ms
        // applies to each animator, the pivot at bottom centre makes the button grow from its
        // base, and the end listener leaves it INVISIBLE after hiding so it no longer receives
        // taps.
        if (null != giftEntry && giftVisible != show) {
            giftVisible = show;
            AnimatorSet anim = new AnimatorSet();
            if (show) {
                giftEntry.setVisibility(View.VISIBLE);
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(giftEntry, "scaleX", 0.0f, 1.2f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(giftEntry, "scaleY", 0.0f, 1.2f);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(giftEntry, "scaleX", 1.2f, 1.0f);
                anim3.setStartDelay(180);
                ObjectAnimator anim4 = ObjectAnimator.ofFloat(giftEntry, "scaleY", 1.2f, 1.0f);
                anim4.setStartDelay(180);
                anim.playTogether(anim1, anim2, anim3, anim4);
            } else {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(giftEntry, "scaleX", 1.0f, 0.0f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(giftEntry, "scaleY", 1.0f, 0.0f);
                anim.playTogether(anim1, anim2);
            }
            giftEntry.setPivotX(giftEntry.getWidth() / 2);
            giftEntry.setPivotY(giftEntry.getHeight());
            anim.setDuration(200);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (giftEntry != null) {
                        giftEntry.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }
    }

    // ------------切换列表和宫格的显示
    private void switchListGridMode() {
        // Flips the adapter's mode, applies the matching column count, redraws and saves the new
        // mode as the preference.
        shelfAdapter.toggleDisplayMode();
        boolean isList = shelfAdapter.getDisplayMode() == BookshelfAdapter.MODE_LIST;
        setColumns(isList);
        shelfAdapter.notifyDataSetChanged();
        AppConfigStore.getInstance().setBookshelfList(isList);
    }

    private void setListMode(int mode) {
        // Like switchListGridMode, but it sets a given mode and does not notify the adapter;
        // initViews calls it with the saved preference, which is written back unchanged.
        shelfAdapter.setDisplayMode(mode);
        boolean isList = shelfAdapter.getDisplayMode() == BookshelfAdapter.MODE_LIST;
        setColumns(isList);
        AppConfigStore.getInstance().setBookshelfList(isList);
    }

    private void setColumns(boolean list) {
        // List mode uses one column and grid mode uses BookshelfAdapter.GRID_COLUMNS.
        if (list) {
            shelfGrid.setNumColumns(1);
        } else {
            shelfGrid.setNumColumns(BookshelfAdapter.GRID_COLUMNS);
        }
    }

    // ------------显示模式的提示
    private boolean maybeShowModeTip() {
        // Shows BookshelfModeDialog only when the adapter has entries and isBookshelfChooseShown
        // is false; the flag is saved right after showing, so the dialog appears at most once, and
        // onDismissListener applies the choice. Returns whether the dialog was shown.
        boolean show = false;
        if (shelfAdapter != null && shelfAdapter.getCount() > 0 && !AppConfigStore.getInstance().isBookshelfChooseShown()) {
            BookshelfModeDialog dialog = new BookshelfModeDialog(getActivity());
            // 在关闭的时候来切换UI上的显示效果
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
            AppConfigStore.getInstance().setBookshelfChooseShown(true);
            show = true;
        }
        return show;
    }

    private void maybeShowModeToast() {
        // 如果有内容的话，就需要显示Toast
        boolean hasBooks = !(shelfAdapter == null || shelfAdapter != null && shelfAdapter.getCount() == 0);
        // hasBooks comes down to an adapter with at least one entry; the toast also needs
        // AppConfigStore's isBookshelfLcDue.
        if (hasBooks && AppConfigStore.getInstance().isBookshelfLcDue()) {
            showModeToast(AppConfigStore.getInstance().isBookshelfList());
        }
    }

    private void showModeToast(boolean list) {
        // Shows the toast for the given mode with the application context, then records the time
        // through recordBookshelfLcHideTime.
        ToastUtils.showToast(BaseApplication.getInstance(), list ? R.string.book_mode_list_toast
                : R.string.book_mode_grid_toast);
        AppConfigStore.getInstance().recordBookshelfLcHideTime();
    }

    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        // Compares the saved preference with the adapter's current mode and switches only when
        // they differ, then shows the mode toast for the saved value in either case.
        public void onDismiss(DialogInterface dialogInterface) {
            // 配置中的排版方式如果和当前的不同，就切换过去
            boolean newMode = AppConfigStore.getInstance().isBookshelfList();
            boolean curMode = shelfAdapter.getDisplayMode() == BookshelfAdapter.MODE_LIST;
            if (newMode != curMode) {
                switchListGridMode();
            }
            showModeToast(newMode);
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception here is caught, so super.onDestroy is still reached.
        try {
            if (null != getActivity() && null != nightTimerReceiver) {
                getActivity().unregisterReceiver(nightTimerReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onNightTimer() {
        // On the timer broadcast only the banner is matched to the stored night flag; the overlay
        // and the saved config are left as they are.
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
        updateDaySwitch(readConfig.isNight());
    }

    // 加载福利活动和用户礼包
    public void loadSpecialEvents() {
        // When logged out, event and gifts are cleared, so the next reload drops both special
        // records. When logged in, a valid gift state starts the countdown; the first time a state
        // with isEnabled false is seen, a charge event opens GiftPopDialog and any other event
        // loads the free book choice without a loading dialog, then setEnabled(true) stops it from
        // popping up again. Cached gift items are used at once and then refreshed from the server.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            activeEvent = null;
            giftItems = null;
        } else {
            activeEvent = GiftManager.getInstance().getValidState();
            if (null != activeEvent) {
                // 启动倒计时
                refreshSpecialEvent();
                // 活动还没有启用过，就弹出对应的对话框
                if (!activeEvent.isEnabled()) {
                    if (GiftManager.isChargeActivity(activeEvent.getActivityId())) {
                        new GiftPopDialog(getActivity(), activeEvent).show();
                    } else {
                        loadFreeBook(false);
                    }
                    activeEvent.setEnabled(true);
                }
            }
            giftItems = GiftManager.getInstance().getUserGiftItems();
            // 更新用户礼包
            GiftManager.getInstance().fetchUserGifts(true, new GiftManager.GiftCallback() {
                @Override
                public void onSuccess() {
                    // The refresh result is ignored once the activity is destroyed, and a failure
                    // keeps the cached gift items.
                    if (ActivityUtils.isActivityDestroyed(getActivity())) {
                        return;
                    } else {
                        reloadBooks();
                        giftItems = GiftManager.getInstance().getUserGiftItems();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    private void refreshSpecialEvent() {
        // Runs only for logged-in users. It reads the valid state again and takes the seconds left
        // from getExpireTime, which is compared with the clock in seconds; an expiry 90 s ahead
        // gives 90 and a first tick one second later. removeMessages stops a second call from
        // running two ticks per second, and at zero or below no tick starts.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            activeEvent = GiftManager.getInstance().getValidState();
            if (activeEvent != null) {
                // 计算活动剩余的秒数，开始倒计时
                countdownSeconds = (int) (activeEvent.getExpireTime() - System.currentTimeMillis() / 1000);
                if (countdownSeconds > 0) {
                    handler.removeMessages(MSG_WHAT_COUNT_DOWN);
                    handler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 1000);
                }
            }
        }
    }

    private void loadFreeBook(boolean needShowLoading) {
        // Requests free book candidates with type 3 and the saved survey result as category.
        // needShowLoading is true for taps on the shelf item and false for the automatic popup
        // from loadSpecialEvents. A success with a missing or empty list shows the data-format
        // error toast instead of the dialog, and both paths dismiss the loading dialog when there
        // is one and the activity is not finishing.
        if (needShowLoading) {
            loadingDialog = LoadingDialogUtils.buildLoadingDialog(getActivity(), getString(R.string.bookreadview_loading), true);
            loadingDialog.show();
        }
        HttpResponseListener httpResponseListener = new HttpResponseListener<TaskFreeBookResult>(
                TaskFreeBookResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                TaskFreeBookResult taskFreeBookResult = (TaskFreeBookResult) result;
                handleFreeBooks(taskFreeBookResult);
            }

            public void handleFreeBooks(TaskFreeBookResult result) {
                if (!getActivity().isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (result == null || result.dataJson == null || result.dataJson.books == null || result.dataJson.books.size() == 0) {
                    ToastUtils.showToast(getActivity(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    return;
                }
                freeBookDialog = new SelectBookDialog(getActivity(), result, freeBookCallback, SelectBookDialog.MODE_GIFT);
                freeBookDialog.show();
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                ToastUtils.showToast(getActivity(), result.getReason());
                if (!getActivity().isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        FreeBookListParam param = new FreeBookListParam();
        param.type = 3;
        param.category = AppConfigStore.getInstance().getSurveyResult();
        TaskApi.getFreeBookList(httpResponseListener, getActivity(), param);
    }

    private SelectBookDialog.OnBookSelectedListener freeBookCallback = new SelectBookDialog.OnBookSelectedListener() {
        @Override
        public void onSelected(int bookCount, String allBook) {
            // After a choice the picker closes, GiftManager's state is reset and read again, and
            // the shelf reloads so the event record matches the new state.
            if (freeBookDialog != null && freeBookDialog.isShowing()) {
                freeBookDialog.dismiss();
            }
            ToastUtils.showToast(BaseApplication.getInstance(), R.string.select_book_done);
            // 领取之后重置活动状态
            GiftManager.getInstance().resetState();
            activeEvent = GiftManager.getInstance().getValidState();
            reloadBooks();
        }
    };

    private void checkDailySign() {
        // Automatic sign for VIP users: it needs login, a vipLevel of at least 1, an EVERYDAY_SIGN
        // task that is not finished, and a stored day of year that differs from today. Today is
        // stored as soon as the request is sent, whatever its outcome, so there is at most one
        // attempt per day; on success the header is rebuilt, since the sign task may now be
        // finished.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            GetUserLevelInfo userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();
            if (null == userLevelInfo || userLevelInfo.vipLevel < 1) {
                return;
            } else {
                Task task = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
                if (task == null || task.getStatus() == Task.TASK_STATUS_FINISHED) {
                    // 任务不存在或者已经完成，就不要做了
                    return;
                }
                // 只有在不是同一天的情况下，才需要签到
                int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                int signDay = AppConfigStore.getInstance().getVipDailySign();
                if (today != signDay) {
                    TaskHandler.ins().onDailySign(getActivity(), task, new TaskManager.TaskCallback() {
                        @Override
                        public boolean isDestroyed() {
                            return getActivity().isFinishing();
                        }

                        @Override
                        public void onSuccess(FinishTask finishTask) {
                            updateHeaderView();
                        }

                        @Override
                        public void onFail(int errorCode, String reason) {
                        }
                    });
                    AppConfigStore.getInstance().setVipDailySign(today);
                }
            }
        }
    }

    private void loadAvatars() {
        // Runs only when isGenderMatched holds and at most every 30 minutes, counted in seconds: a
        // last refresh at 1 000 and now at 2 700 gives 1 700, under 1 800, so nothing is
        // requested. The location is sent when known, x as longitude and y as latitude. The time
        // moves forward only on a response with data, so a failure retries on the next tab show,
        // and a new list redraws the header only while it is in social mode.
        if (UserAccountManager.getInstance().isGenderMatched()) {
            final long now = System.currentTimeMillis() / 1000;
            // 距上次刷新满半小时才重新加载
            if (now - lastAvatarRefreshTime >= 30 * 60) {
                LocationBean locationBean = AppConfigStore.getInstance().getLocationInfo();
                AvatarListParam param = new AvatarListParam();
                if (null != locationBean) {
                    param.x = locationBean.getLongitude();
                    param.y = locationBean.getLatitude();
                }
                HttpResponseListener listener = new HttpResponseListener<AvatarListResult>(AvatarListResult.class,
                        new HttpResponseListener.ResponseCallback() {
                            @Override
                            public void onSuccessResponse(Object result) {
                                AvatarListResult avatarListResult = (AvatarListResult) result;
                                handleAvatars(avatarListResult);
                            }

                            public void handleAvatars(AvatarListResult result) {
                                if (result != null && result.dataJson != null) {
                                    lastAvatarRefreshTime = now;
                                    avatars = result.dataJson.list;
                                    if (headerMode == MODE_SOCIAL && getActivity() != null
                                            && !getActivity().isFinishing()) {
                                        showSocialHeader(true);
                                    }
                                }
                            }

                            @Override
                            public void onFailedResponse(HttpBaseFailedResult result) {
                            }
                        });
                SocialApi.getAvatarList(listener, getActivity(), param);
            }
        }
    }
}
