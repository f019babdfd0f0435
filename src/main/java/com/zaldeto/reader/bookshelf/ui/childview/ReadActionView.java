/*
 * Builds the overlay menu shown over the reader page: a top bar, a bottom bar with progress
 * selection and action rows, a chat-message tip and an add-to-bookshelf label. show animates both
 * bars in and keeps clicks locked until those animations end. It then fades in the message tip
 * and, after a delay, lets the status bar appear. hide animates the bars out, hides the view once
 * the longest animation ends and puts the window back into fullscreen. Taps on the action rows go
 * through the owning BaseReadActivity, its viewManager and UserDataStore's ReadConfig, and the
 * fullscreen handling applies only when the read config enables it.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineViewManager;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.model.ChatSession;
import qiu.niorgai.StatusBarCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 阅读界面中间点击时出现的Action view
 *
 */
@SuppressLint("ViewConstructor")
public class ReadActionView extends LinearLayout implements View.OnClickListener {
    /**
     * 点击时是否可以响应View的其它消息，用来加载View的时候，避免重复加载
     */
    private boolean clickLocked = true;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ReadActionTopView topView;
    /**
     * Application context, used for inflating, string lookup and animation loading; calls that
     * need an activity use the activity field instead.
     */
    private Context context = ZaldeToApplication.getAppContext();
    private SelectScheduleView scheduleView;
    /**
     * Used by enterImmersive and exitImmersive only below Jelly Bean, in place of the window flags
     * used on later versions.
     */
    private ReadActionDialog statusBarHelper;
    private BaseReadActivity activity;
    private final BaseBookReadView readView;
    private RelativeLayout msgLayout;
    private ImageView avatarView1;
    private ImageView avatarView2;
    private ImageView avatarView3;
    private Animation fadeInAnimation;
    /**
     * Sessions read from the activity by the last updateMsgTip; onClick fetches a fresh list
     * instead of using this one.
     */
    private List<ChatSession> msgList;
    /**
     * Passed to SelectScheduleView; when false, opening the catalogue also reports the reader3
     * event.
     */
    private boolean showSchedule;
    /**
     * 显示类型
     *
     * @see ReadActionView.ShowType
     */
    private int showType;

    private LinearLayout listenLayout;
    private ImageView listenIcon;
    private TextView listenText;
    private LinearLayout autoScrollLayout; // 自动滚动
    private ImageView autoScrollIcon;
    private TextView autoScrollText;

    private TextView addToShelfText;
    private View contentView;

    /**
     * Page locking goes to readView, while the drawer, night mode and auto scroll go through the
     * activity's viewManager. Clicks stay locked until the first show has finished its enter
     * animations.
     */
    public ReadActionView(BaseReadActivity activity, BaseBookReadView readView, boolean showSchedule, @ShowType int showType) {
        super(activity);
        this.activity = activity;
        this.readView = readView;
        this.showSchedule = showSchedule;
        this.showType = showType;
        // initViews needs activity and readView set first, because it binds the top view to the
        // activity's book id and builds the schedule view from readView.
        initViews();
        statusBarHelper = new ReadActionDialog(this.activity);
    }

    public void initViews() {
        // Attaches dialog_readaction as children of this view and keeps the root returned by
        // inflate for the later lookups.
        contentView = inflate(context, R.layout.dialog_readaction, this);

        // A tap on the background outside the child controls hides the menu. show makes the
        // content view clickable and hide clears that, so taps during the hide animation are not
        // handled.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        contentView.findViewById(R.id.ll_catalog).setOnClickListener(this);
        contentView.findViewById(R.id.ll_daynight).setOnClickListener(this);
        contentView.findViewById(R.id.ll_listen).setOnClickListener(this);
        contentView.findViewById(R.id.ll_autoscroll).setOnClickListener(this);
        contentView.findViewById(R.id.ll_settings).setOnClickListener(this);

        topLayout = (LinearLayout) contentView.findViewById(R.id.ll_top);
        topView = (ReadActionTopView) contentView.findViewById(R.id.topView);
        topView.bindActivity(activity, activity.getBookId());
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
        // The progress selector is created in code and added to the layout's placeholder
        // container.
        scheduleView = new SelectScheduleView(activity, readView, showSchedule);
        LinearLayout schedulenLayout = (LinearLayout) contentView.findViewById(R.id.layout_select_schedule);
        schedulenLayout.addView(scheduleView);

        msgLayout = (RelativeLayout) contentView.findViewById(R.id.rl_msg);
        avatarView1 = (ImageView) contentView.findViewById(R.id.iv_avatar1);
        avatarView2 = (ImageView) contentView.findViewById(R.id.iv_avatar2);
        avatarView3 = (ImageView) contentView.findViewById(R.id.iv_avatar3);
        msgLayout.setOnClickListener(this);

        autoScrollLayout = (LinearLayout) contentView.findViewById(R.id.ll_autoscroll);
        listenText = (TextView) contentView.findViewById(R.id.tv_listen);
        listenIcon = (ImageView) contentView.findViewById(R.id.iv_listen);
        listenLayout = (LinearLayout) contentView.findViewById(R.id.ll_listen);
        autoScrollText = (TextView) contentView.findViewById(R.id.tv_autoscroll);
        autoScrollIcon = (ImageView) contentView.findViewById(R.id.iv_autoscroll);

        addToShelfText = (TextView) contentView.findViewById(R.id.tv_add_to_bookshelf);
        addToShelfText.setOnClickListener(this);
    }

    /**
     * In fullscreen mode the window layout extends under the status bar, so the top bar is pushed
     * down by the status bar height. Otherwise the margin is reset to zero, so a margin from an
     * earlier fullscreen show does not remain.
     */
    private void updateTopMargin() {
        LayoutParams lp = (LayoutParams) topView.getLayoutParams();
        if (isFullscreenEnabled()) {
            lp.setMargins(0, DeviceUtils4.getStatusBarHeight(activity), 0, 0);
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        topView.setLayoutParams(lp);
    }

    /** 更新日/夜模式的图标 */
    private void updateDayNightIcon() {
        ImageView view = (ImageView) contentView.findViewById(R.id.iv_daynight);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_daynight);
        // The icon's drawable level picks the image: 1 in night mode, 0 in day mode. The label
        // names the mode a tap would switch to, so night mode shows the day text and day mode the
        // night text.
        if (UserDataStore.getInstance().getReadConfig().isNight()) {
            if (view != null) {
                view.getDrawable().setLevel(1);
            }
            if (textView != null) {
                textView.setText(context.getString(R.string.tv_readaction_day));
            }
        } else {
            if (view != null) {
                view.getDrawable().setLevel(0);
            }
            if (textView != null) {
                textView.setText(context.getString(R.string.tv_readaction_night));
            }
        }
    }

    /**
     * Every tap is ignored while clickLocked is set during the show animations, and also when
     * ViewUtils treats it as too soon after the previous tap. Rows that open another surface
     * remove this menu at once with hideView, skipping the out animation.
     */
    @Override
    public void onClick(View v) {
        if (clickLocked || ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.ll_catalog) {
            // The menu is removed without animation before the catalogue drawer is unlocked and
            // opened.
            hideView();
            activity.viewManager.unlockDrawer();
            activity.viewManager.openDrawer();
            if (!showSchedule) {
                StatReporter.reportEventPair(activity, "Click", "name", "reader3");
            }
        } else if (v.getId() == R.id.ll_daynight) {
            ReadConfig config = UserDataStore.getInstance().getReadConfig();
            // Flips the stored mode, saves it, then lets the viewManager apply it before the icon
            // is redrawn. The reported event follows the new mode: reader6 when it became night,
            // reader5 when it became day.
            config.setNight(!config.isNight());
            UserDataStore.getInstance().saveReadConfig(config);
            activity.viewManager.applyNightMode();
            updateDayNightIcon();

            if (config.isNight()) {
                StatReporter.reportEventPair(activity, "Click", "name", "reader6");
            } else {
                StatReporter.reportEventPair(activity, "Click", "name", "reader5");
            }
        } else if (v.getId() == R.id.ll_listen) {
            new ListenBookDialog(activity).show();
            hideView();
            StatReporter.reportEventPair(activity, "Click", "name", "reader7");
        } else if (v.getId() == R.id.ll_settings) {
            new ReadSettingDialog(activity).show();
            hideView();
        } else if (v.getId() == R.id.ll_autoscroll) {
            // The menu is hidden only when auto scroll actually started; the event is reported
            // either way.
            if (activity.viewManager.tryStartAutoScroll()) {
                hideView();
            }

            StatReporter.reportEventPair(activity, "Click", "name", "reader8");
        } else if (R.id.rl_msg == v.getId()) {//聊天消息
            // Opens a chat with the first session in the activity's current list and leaves the
            // menu open; nothing happens when the list is null or empty.
            List<ChatSession> list = activity.getChatMessages();

            if (list != null && list.size() > 0) {
                ChatSession chatSession = list.get(0);

                ChatActivity.startChat(activity, chatSession.getSessionId(),
                        null, chatSession.getAvatar(), chatSession.getNick());
            }
        } else if (v.getId() == R.id.tv_add_to_bookshelf && activity instanceof GenuineReadActivity) { //加入书架
            // This is handled only inside GenuineReadActivity. The label is hidden only when
            // addToBookshelf returns true, and the event is reported regardless.
            GenuineEventManager eventManager = (GenuineEventManager) ((GenuineReadActivity) activity).eventManager;
            if (eventManager.addToBookshelf()) {
                addToShelfText.setVisibility(View.GONE);
            }

            StatReporter.reportEventPair(activity, "Click", "name", "reader15");
        }
    }

    /**
     * The label is shown only for a GenuineReadActivity whose event manager has a record that is
     * not yet in the bookshelf. In every other case, including a null record, it is GONE.
     * canAnimate plays the slide-in animation only when the label becomes visible.
     */
    public void updateAddToShelf(boolean canAnimate) {
        if (activity instanceof GenuineReadActivity) {
            GenuineReadActivity activity = (GenuineReadActivity) this.activity;
            GenuineEventManager eventManager = (GenuineEventManager) activity.eventManager;
            if (eventManager.record == null || eventManager.record.isInBookshelf()) {
                addToShelfText.setVisibility(View.GONE);
            } else {
                addToShelfText.setVisibility(View.VISIBLE);
                if (canAnimate) {
                    addToShelfText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.read_addtobookshelf_anim_in));
                }
            }
        } else {
            addToShelfText.setVisibility(View.GONE);
        }
    }

    /**
     * The tip is shown only when the activity has at least one chat session and the user is logged
     * in; otherwise it is made INVISIBLE. Up to three avatars are filled from the first three
     * sessions. The tip text is shifted by a negative offset that grows with the avatar count:
     * dp_28_minus for three or more sessions, dp_14_minus for two and 0 for one.
     */
    public void updateMsgTip(boolean canAnimate) {
        msgList = activity.getChatMessages();

        if (msgList != null && msgList.size() > 0 && UserAccountManager.getInstance().isLoggedIn()) {
            msgLayout.setVisibility(View.VISIBLE);
            TextView tv_msg_tip = (TextView) findViewById(R.id.tv_msg_tip);

            if (msgList.size() >= 3) {
                avatarView2.setVisibility(View.VISIBLE);
                avatarView3.setVisibility(View.VISIBLE);

                tv_msg_tip.setTranslationX(activity.getResources().getDimension(R.dimen.dp_28_minus));

                // Each avatar uses a plain gray placeholder, and its error image follows getSex: 1
                // picks the boy image, any other value the girl image.
                ImageLoader.getInstance().loadCircleImage(ZaldeToApplication.getAppContext(), new ImageRequest.Builder()
                        .setSource(msgList.get(2).getAvatar())
                        .setPlaceholder(R.color.gray_F0F0F0).setErrorResId(msgList.get(2).getSex() == 1 ? R.mipmap.global_avatar_boy : R.mipmap.global_avatar_girl)
                        .setTarget(avatarView3).build());
                ImageLoader.getInstance().loadCircleImage(ZaldeToApplication.getAppContext(), new ImageRequest.Builder()
                        .setSource(msgList.get(1).getAvatar())
                        .setPlaceholder(R.color.gray_F0F0F0).setErrorResId(msgList.get(1).getSex() == 1 ? R.mipmap.global_avatar_boy : R.mipmap.global_avatar_girl)
                        .setTarget(avatarView2).build());
            } else if (msgList.size() >= 2) {
                avatarView2.setVisibility(View.VISIBLE);
                avatarView3.setVisibility(View.GONE);

                tv_msg_tip.setTranslationX(activity.getResources().getDimension(R.dimen.dp_14_minus));

                ImageLoader.getInstance().loadCircleImage(ZaldeToApplication.getAppContext(), new ImageRequest.Builder()
                        .setSource(msgList.get(1).getAvatar())
                        .setPlaceholder(R.color.gray_F0F0F0).setErrorResId(msgList.get(1).getSex() == 1 ? R.mipmap.global_avatar_boy : R.mipmap.global_avatar_girl)
                        .setTarget(avatarView2).build());
            } else {
                avatarView2.setVisibility(View.GONE);
                avatarView3.setVisibility(View.GONE);

                tv_msg_tip.setTranslationX(0);
            }

            // The first avatar is always loaded from session 0, whatever the count.
            ImageLoader.getInstance().loadCircleImage(ZaldeToApplication.getAppContext(), new ImageRequest.Builder()
                    .setSource(msgList.get(0).getAvatar())
                    .setPlaceholder(R.color.gray_F0F0F0).setErrorResId(msgList.get(0).getSex() == 1 ? R.mipmap.global_avatar_boy : R.mipmap.global_avatar_girl)
                    .setTarget(avatarView1).build());

            // The single-message text needs exactly one session with one unread message. All other
            // cases use the general text.
            if (msgList.size() == 1 && msgList.get(0).getUnreadCount() == 1) {
                tv_msg_tip.setText(R.string.tip_bookread_has_one_unread_msg);
            } else {
                tv_msg_tip.setText(R.string.tip_bookread_has_unread_msg);
            }

            if (canAnimate) {
                // The fade-in animation is created once and reused by later calls.
                if (fadeInAnimation == null) {
                    fadeInAnimation = AnimationUtils.loadAnimation(ZaldeToApplication.getAppContext(), R.anim.fade_in_1000);

                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // If the menu was hidden while the tip was fading in, the tip is made
                            // INVISIBLE again when the fade ends.
                            if (ReadActionView.this.getVisibility() != View.VISIBLE) {
                                msgLayout.setVisibility(INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                msgLayout.startAnimation(fadeInAnimation);
            }
        } else {
            msgLayout.setVisibility(INVISIBLE);
        }
    }

    public void show() {
        // Any running tip fade is cancelled and the tip kept INVISIBLE here. It reappears through
        // updateMsgTip(true) once the top bar's enter animation ends.
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }

        setVisibility(VISIBLE);
        msgLayout.clearAnimation();
        msgLayout.setVisibility(INVISIBLE);

        updateTopMargin();

        contentView.setClickable(true);

        boolean canOperate = true;
        // In a GenuineReadActivity, a current page with pageType 4 turns off the listen and
        // auto-scroll rows. The buy status is synced on every show, whatever the page.
        if (activity instanceof GenuineReadActivity) {
            GenuineReadActivity activity = (GenuineReadActivity) this.activity;
            GenuineBookReadView bookReadView = (GenuineBookReadView) ((GenuineViewManager) activity.viewManager).getReadView();
            if (bookReadView != null && bookReadView.getCurPageData() != null && bookReadView.getCurPageData().pageInfo.pageType == 4) {
                canOperate = false;
            }

            ((GenuineViewManager) activity.viewManager).syncBuyStatus();
        }

        updateAddToShelf(true);
        // Disabled views do not perform clicks, so onClick gets no listen or auto-scroll taps
        // while canOperate is false. Their text and icon are switched along with the row so all
        // three reflect the same state.
        if (canOperate) {
            listenLayout.setEnabled(true);
            listenText.setEnabled(true);
            listenIcon.setEnabled(true);

            autoScrollLayout.setEnabled(true);
            autoScrollText.setEnabled(true);
            autoScrollIcon.setEnabled(true);
        } else {
            listenLayout.setEnabled(false);
            listenText.setEnabled(false);
            listenIcon.setEnabled(false);

            autoScrollLayout.setEnabled(false);
            autoScrollText.setEnabled(false);
            autoScrollIcon.setEnabled(false);
        }

        // Locked again here, after the state updates, and unlocked only by the enter animation
        // listeners below.
        clickLocked = true;

        updateDayNightIcon();

        topView.refreshMoreMenu();

        // In TYPE_TOP_ONLY the bottom bar is made INVISIBLE and the progress selector is not
        // updated.
        if (showType == ShowType.TYPE_TOP_ONLY) {
            bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            scheduleView.updateSchedule();
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (topView != null)
            topView.refresh();

        // bottomInAnimation is loaded even in TYPE_TOP_ONLY, where it never starts, and its
        // duration still counts in the delay computed below.
        final Animation bottomInAnimation = AnimationUtils.loadAnimation(context, R.anim.read_action_bottom_in);
        Animation topInAnimation = AnimationUtils.loadAnimation(context, R.anim.read_action_top_in);

        topInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each bar's end listener unlocks only if the other animation has already ended,
                // so whichever finishes last unlocks. In TYPE_TOP_ONLY only the top animation
                // runs, so it unlocks directly.
                if (showType != ShowType.TYPE_TOP_ONLY) {
                    if (bottomInAnimation.hasEnded()) {
                        clickLocked = false;
                    }
                } else {
                    clickLocked = false;
                }

                updateMsgTip(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        topLayout.startAnimation(topInAnimation);

        if (showType != ShowType.TYPE_TOP_ONLY) {
            bottomInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (topInAnimation.hasEnded()) {
                        clickLocked = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomLayout.startAnimation(bottomInAnimation);
        }

        // The status bar is brought back part way through the enter animation. For example, if the
        // longer duration is 300 ms, the delay is 225 ms (three quarters) on KitKat and later and
        // 75 ms (one quarter) below KitKat.
        long longTime = Math.max(topInAnimation.getDuration(), bottomInAnimation.getDuration());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enterImmersive();
            }
        }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (longTime * 3 / 4) : longTime / 4);
    }

    /**
     * Releases the progress selector and pauses the top view at once, then plays an out animation
     * only on bars that are currently shown. A bar that is not shown adds 0 to the wait, so with
     * neither shown the view is hidden on the next handler turn.
     */
    public void hide() {
        if (scheduleView != null)
            scheduleView.release();
        if (topView != null)
            topView.onPause();

        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }

        msgLayout.setVisibility(INVISIBLE);
        contentView.setClickable(false);
        Animation bottomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.read_action_bottom_out);
        Animation topOutAnimation = AnimationUtils.loadAnimation(context, R.anim.read_action_top_out);

        long topLongTime = 0;
        if (topLayout != null && topLayout.isShown()) {
            topLayout.startAnimation(topOutAnimation);
            topLongTime = topOutAnimation.getDuration();
        }

        long bottomLongTime = 0;
        if (bottomLayout != null && bottomLayout.isShown()) {
            bottomLayout.startAnimation(bottomOutAnimation);
            bottomLongTime = bottomOutAnimation.getDuration();
        }

        long longTime = Math.max(topLongTime, bottomLongTime);

        // The view itself becomes GONE only after the longest out animation, and only if the
        // activity is not destroyed, because hideView works on the activity's window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtils.isDestroyed(activity)) {
                    hideView();
                }
            }
        }, longTime);

        // Fullscreen comes back a quarter of the way through the out animation on KitKat and
        // later, and at once below KitKat. hideView calls exitImmersive again when it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitImmersive();
            }
        }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? longTime / 4 : 0);
    }

    /**
     * Hides without animation; onClick calls it directly and hide calls it at the end. Each call
     * releases the selector, pauses the top view and restores fullscreen, so running it after hide
     * repeats those steps.
     */
    private void hideView() {
        setVisibility(GONE);

        scheduleView.release();
        topView.onPause();
        exitImmersive();
    }

    /** Stops (or lets again) the page turning while a dialog covers the reader. */
    public void lockPageTurn(boolean animate) {
        readView.getReadSetter().setLockPage(true);
    }

    public void unlockPageTurn(boolean animate) {
        readView.getReadSetter().setLockPage(false);
    }

    /**
     * The lookup is posted to this view's queue so it runs on the UI thread; nothing happens if
     * the layout has no iv_download view.
     */
    public void setBatchBuyEnabled(final boolean enabled) {
        post(new Runnable() {
            @Override
            public void run() {
                View download = findViewById(R.id.iv_download);
                if (download != null) {
                    download.setEnabled(enabled);
                }
            }
        });
    }

    /**
     * The view still counts as showing during the out animation, until hideView makes it GONE.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The new type takes effect on the next show.
     */
    public void setShowTypeAndConfig(@ShowType int showType) {
        this.showType = showType;
    }

    public void startTaskTimer() {
        // 开始计时器
        topView.startTaskTimer();
    }

    public void updateSignIcon() {
        topView.updateSignIcon();
    }

    /**
     * 进入沉浸模式
     */
    private void enterImmersive() {
        // Both immersive methods do nothing unless isFullscreenEnabled. This one lets the status
        // bar appear over the content while the menu is open. Below Jelly Bean it uses
        // statusBarHelper; otherwise it adjusts window flags for the API level and ends by
        // clearing FLAG_FULLSCREEN.
        if (!isFullscreenEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            statusBarHelper.show();
        } else {
            Window window = activity.getWindow();
            // On Lollipop and later, unless navigation is to be hidden, the status bar is drawn
            // transparent over a full-screen layout. The content root also stops fitting system
            // windows, and insets are requested again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils4.shouldHideNavigation()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(0);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                final View contentView = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
                if (contentView != null) {
                    // android L（5.0）以上 status bar透明化
                    ViewCompat.setFitsSystemWindows(contentView, false);
                    ViewCompat.requestApplyInsets(contentView);
                }
            } else {
                // On KitKat, a view tagged statusBarView is removed from the decor. A content top
                // margin tagged marginAdded is reduced by the status bar height and then untagged,
                // so a second call does not subtract it twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    final View contentView = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
                    ViewGroup statusBarViewGroup = ((ViewGroup) window.getDecorView());
                    View statusBarView = statusBarViewGroup.findViewWithTag("statusBarView");
                    if (statusBarView != null) {
                        statusBarViewGroup.removeView(statusBarView);
                    }

                    if ("marginAdded".equals(contentView.getTag())) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        params.topMargin = params.topMargin - DeviceUtils4.getStatusBarHeight(activity);
                        contentView.setLayoutParams(params);
                        contentView.setTag(null);
                    }
                    ViewCompat.setFitsSystemWindows(contentView, false);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // From Jelly Bean up to KitKat the status bar gets the reader's background
                    // color.
                    StatusBarCompat.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.statusbg_bookread));
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }

            // setSystemUiVisibility replaces the flags set above, so on devices that hide
            // navigation only HIDE_NAVIGATION remains.
            if (DeviceUtils4.shouldHideNavigation()) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            final WindowManager.LayoutParams attrs = window.getAttributes();
            // Clearing FLAG_FULLSCREEN is the step that makes the status bar visible while the
            // menu is open.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
        }
    }

    /**
     * 退出沉浸模式
     */
    private void exitImmersive() {
        // Reverses enterImmersive: below Jelly Bean statusBarHelper.hide is called; otherwise the
        // status bar is made translucent and FLAG_FULLSCREEN is set again.
        if (!isFullscreenEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            statusBarHelper.hide();
        } else {
            StatusBarCompat.translucentStatusBar(activity);
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
        }
    }

    /**
     * Fullscreen applies only when the user's read config enables it and the device runs Ice Cream
     * Sandwich or later. updateTopMargin and both immersive methods depend on this check.
     */
    private boolean isFullscreenEnabled() {
        return UserDataStore.getInstance().getReadConfig().isFullscreen()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public void setDiscountVisible(boolean visible) {
        if (topView != null) {
            topView.setDiscountVisible(visible);
        }
    }

    /**
     * @IntDef注解的合法值列表， 该填充数据有一个重点：枚举类型的注解标记实际值是整形。
     * flag=true表示标注的常量可按照位域的方式来使用，默认是false，这样则无法将标注的常量作为位域来使用。
     */
    @IntDef({ShowType.TYPE_FULL, ShowType.TYPE_TOP_ONLY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {
        // TYPE_FULL shows and animates both bars; TYPE_TOP_ONLY leaves the bottom bar INVISIBLE
        // and does not start its animation.
        int TYPE_FULL = 0;
        int TYPE_TOP_ONLY = 1;
    }
}
