/*
 * Drives a book-reading screen: it builds the side drawer, the read view, the child view and a
 * hidden bottom action bar through abstract factory methods. It copies the user's ReadConfig onto
 * the read view's setter. Touches go through a GestureDetector that chooses between the
 * auto-scroll settings dialog, the listening dialog, a center-tap menu or the view's own handling.
 * Refresh requests from battery, font, style and sync events all go into one queued handler
 * message, and a request that finds another one pending becomes a full refresh. reloadLayout has
 * to run before the methods that use the read view without a null check, and setEventManager has
 * to run before tryStartAutoScroll.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageSetter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.receiver.BatteryReceiver;
import com.zaldeto.reader.bookshelf.receiver.RefreshReadActReceiver;
import com.zaldeto.reader.bookshelf.receiver.TimeTickReceiver;
import com.zaldeto.reader.bookshelf.ui.childview.AutoScrollSettingDialog;
import com.zaldeto.reader.bookshelf.ui.childview.ListenBookDialog;
import com.zaldeto.reader.bookshelf.ui.childview.ReadActionView;
import com.zaldeto.reader.bookshelf.ui.childview.ReadSlideMenu;
import com.zaldeto.reader.bookshelf.ui.childview.SelectTextPopup2;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.OverlayHelper;
import com.zaldeto.reader.common.helper.StatReporter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The type parameters let a subclass keep its concrete activity, read view and presenter types on
 * the shared fields. The controller is itself the page style factory, and it is handed to the read
 * view's setter when the view is built.
 */
public abstract class BaseReadController<Act extends BaseReadActivity, ReadView extends BaseBookReadView,
        EventManager extends ReadController, Page extends ReadPage>
        implements PageSetter.StyleFactory<Page>, BatteryReceiver.BatteryListener,
        RefreshReadActReceiver.RefreshListener, TimeTickReceiver.TimeTickListener {
    /**
     * This is the only message code the handler acts on. sendMessage and sendDelayedMessage remove
     * any queued one before posting, so at most one refresh of this kind waits at a time.
     */
    private static final int MSG_REFRESH = 3001;
    final Act activity;
    /**
     * 显示阅读菜单
     */
    public ReadActionView actionView;
    EventManager eventManager;
    AutoScrollSettingDialog readMenu;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * controller, so refreshes run there one message at a time.
     */
    Handler messageHandler = new Handler() {//消息处理器
        @Override
        public void handleMessage(android.os.Message msg) {
            // Refreshes are dropped once the activity is finishing.
            if (activity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_REFRESH) {
                // A missing or busy view is retried a second later; if another refresh was queued
                // in between, sendDelayedMessage turns this one into FULL.
                if (readView == null || readView.isBusy()) {
                    // 阅读页繁忙,稍后刷新
                    sendDelayedMessage(msg.arg1);
                } else {
                    // arg1 carries the RefreshType: RESET redraws only the current page, FULL
                    // refreshes the whole content, and any other value is ignored.
                    switch (msg.arg1) {
                        case RefreshType.RESET://电池改变时
                            readView.refreshCurrentPage();
                            break;
                        case RefreshType.FULL:
                            readView.refreshContent();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    /**
     * 最后电池位置
     */
    private float lastPosition = -1;
    /**
     * Set only by onImproveInfoClosed, so it stays null until reloadLayout has run.
     */
    private ReadView readView;
    /**
     * 滑动菜单
     */
    private ReadSlideMenu slideMenu;
    /**
     * 手势识别器
     */
    private GestureDetector gestureDetector;
    /**
     * 侧滑菜单
     */
    private DrawerLayout drawerLayout;

    /**
     * 侧滑菜单移动
     */
    private boolean drawerMoving;


    public BaseReadController(Act activity) {
        this.activity = activity;
    }

    public void setEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * Builds the screen in a fixed order: drawer and slide menu first, then the read view, then
     * the child view and the action bar. A subclass's createChildView and createActionView may use
     * the view made by createReadView, as LocalReadController does.
     */
    public void reloadLayout(boolean reload) {

        actionView = null;
        setupDrawer();
        onImproveInfoClosed();

        // 设置阅读页
        LinearLayout ll_child = (LinearLayout) activity.findViewById(R.id.ll_child);
        View childView = createChildView();
        if (ll_child != null && childView != null) {
            ll_child.addView(childView);
        }

        // 设置底部栏
        RelativeLayout rl_root = (RelativeLayout) activity.findViewById(R.id.rl_root);
        actionView = createActionView();
        actionView.setVisibility(View.GONE);
        // Adds the bar on top of rl_root's other children unless it is already the last child, so
        // that instance is not added twice.
        if (rl_root.getChildAt(rl_root.getChildCount() - 1) != actionView) {
            rl_root.addView(actionView);
        }
    }

    void setupDrawer() {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerlayout);
        // The drawer starts locked closed, so a swipe cannot open it until unlockDrawer is called;
        // closing it locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                slideMenu.hideScrollTip();
                lockDrawer();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // True while the drawer is being dragged or is settling; during that time the
                // touch listener returns true for every event, which keeps the events from the
                // read view's own handling.
                if (newState != DrawerLayout.STATE_IDLE) {
                    drawerMoving = true;
                } else {
                    drawerMoving = false;
                }
            }
        });

        // 侧滑目录页
        LinearLayout ll_left_slide_menu = (LinearLayout) activity.findViewById(R.id.ll_left_slide_menu);
        slideMenu = createSlideMenu();
        if (slideMenu != null) {
            ll_left_slide_menu.addView(slideMenu);
        }

    }

    /**
     * Creates the read view through createReadView and wires it up: gesture detector,
     * text-selection popup, padding from dimension resources, this controller as style factory and
     * the touch listener. It then applies the saved read settings.
     */
    private void onImproveInfoClosed() {
        readView = createReadView();
        readView.setClickable(true);
        readView.setFocusableInTouchMode(true);
        readView.setFocusable(true);
        if (readView != null) {
            gestureDetector = new GestureDetector(activity, new GestureTapListener());
            SelectTextPopup2 textWindow = new SelectTextPopup2(activity, readView);
            int padding_left = (int) activity.getResources().getDimension(R.dimen.paddingleft_bookread);
            int padding_top = (int) activity.getResources().getDimension(R.dimen.paddingtop_bookread);
            int padding_right = (int) activity.getResources().getDimension(R.dimen.paddingright_bookread);
            int padding_bottom = (int) activity.getResources().getDimension(R.dimen.paddingbottom_bookread);
            readView.setPadding(padding_left, padding_top, padding_right, padding_bottom);
            readView.setSelectTextPopupWin(textWindow);
            readView.getReadSetter().setStyleFactory(this);
            readView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = true;
                    // The detector sees every event, even when its answer is not used, so it
                    // follows each gesture from down to up. Its onSingleTapUp is where auto-scroll
                    // is stopped and the listening dialog is opened.
                    boolean handeledByGestureDetector = gestureDetector.onTouchEvent(event);
                    // 未在朗读或已点击过页面时,交给手势识别器处理
                    if ((!ListenController.getInstance().isPlaying() || activity.isPageTapped)
                            && !readView.isAutoScrolling() && !drawerMoving) {//侧滑菜单滑出后,不响应单击事件
                        // Otherwise the detector decides: true for a tap it handled, while false
                        // lets the read view process the event itself.
                        handled = handeledByGestureDetector;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The flag is cleared on every finger-up that reaches here, so the
                            // next tap during listening opens the listening dialog again.
                            activity.isPageTapped = false;
                            // A tap taken here (the menu) went down on the page too: the page is told it
                            // ended, or its long press would start a hidden selection that takes the next touches.
                            if (handled) {
                                MotionEvent cancel = MotionEvent.obtain(event);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                readView.onTouchEvent(cancel);
                                cancel.recycle();
                            }
                        }
                    }
                    return handled;
                }
            });

            applyReadSettings();
        }
    }

    /**
     * 应用阅读设置
     */
    void applyReadSettings() {
        // Copies each reading setting from the stored ReadConfig onto the view's setter; header,
        // footer and battery all share queryOtherInfoColor.
        final ReadConfig config = UserDataStore.getInstance().getReadConfig();
        readView.getReadSetter().setBorderColor(ContextCompat.getColor(activity,R.color.fillcolor_bookreadview_selecttext));
        readView.getReadSetter().setHeaderTextSize(activity.getResources().getDimensionPixelSize(R.dimen.textsize_bookread_topinfo));
        readView.getReadSetter().setHeaderColor(config.queryOtherInfoColor());
        readView.getReadSetter().setFooterTextSize(activity.getResources().getDimensionPixelSize(R.dimen.textsize_bookread_bottominfo));
        readView.getReadSetter().setFooterColor(config.queryOtherInfoColor());
        readView.getReadSetter().setTextColor(config.queryTextColor());
        readView.getReadSetter().setTextSize(config.computerTextSize());
        readView.getReadSetter().setBackground(ContextCompat.getDrawable(activity,config.queryReadBgResourceID()));
        readView.getReadSetter().setLineSpacing((int) config.computerLineSpacing());
        readView.getReadSetter().setBackgroundWithAlpha(
                config.queryBatteryDrawable(), config.queryOtherInfoColor());
        readView.getReadSetter().setTypeface(config.queryFontTypeface());
        // Page mode is set through post, so it runs later on the UI thread, after this method
        // returns; the other setters apply at once.
        readView.post(new Runnable() {
            @Override
            public void run() {
                readView.getReadSetter().setPageMode(config.getTurnPageMode());
            }
        });

        // Taps are reversed only when the touch-area setting equals TURNPAGE_TOUCH_AREA_1;
        // refreshTurnSettings repeats these three steps.
        boolean tapReversed = config.getTurnPageTouchArea() == ReadConfig.TURNPAGE_TOUCH_AREA_1;
        readView.getReadSetter().setTapReversed(tapReversed);
        readView.getReadSetter().setAutoScroll(config.isShowTimeAndBattery());
        readView.getReadSetter().setLockPage(config.isShowChapterName());
    }

    /**
     * 设置屏幕亮度
     */
    public void applyScreenBrightness() {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        // Following the system restores the default brightness; otherwise the night or day
        // percentage is used, depending on the current mode.
        if (config.isScrrenBrightnessWithSys()) {// 跟随系统
            DeviceUtils4.resetBrightness(activity);
        } else {
            int percent = config.isNight() ? config.getNightScrrenBrightness() : config.getScrrenBrightness();
            DeviceUtils4.setBrightness(activity, percent);
        }
    }

    /**
     * 翻页设置改变
     */
    public void refreshTurnSettings() {
        // Applies the turn settings without queueing a refresh, and does nothing before the read
        // view exists.
        if (readView != null) {
            ReadConfig config = UserDataStore.getInstance().getReadConfig();
            boolean tapReversed = config.getTurnPageTouchArea() == ReadConfig.TURNPAGE_TOUCH_AREA_1;
            readView.getReadSetter().setTapReversed(tapReversed);
            readView.getReadSetter().setAutoScroll(config.isShowTimeAndBattery());
            readView.getReadSetter().setLockPage(config.isShowChapterName());
        }
    }

    /**
     * 刷新阅读界面样式(白天/黑夜)
     */
    public void refreshReadStyle() {
        if (readView != null) {
            ReadConfig config = UserDataStore.getInstance().getReadConfig();
            readView.getReadSetter().setBackground(ContextCompat.getDrawable(activity,config.queryReadBgResourceID()));
            readView.getReadSetter().setTextColor(config.queryTextColor());
            readView.getReadSetter().setHeaderColor(config.queryOtherInfoColor());
            readView.getReadSetter().setFooterColor(config.queryOtherInfoColor());
            readView.getReadSetter().setBackgroundWithAlpha(config.queryBatteryDrawable(), config.queryOtherInfoColor());
            // The refresh is queued at once, but it is merged into any pending refresh as FULL.
            sendMessage(RefreshType.FULL);
        }
    }

    /**
     * 切换白天/黑夜
     */
    public void applyNightMode() {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        if (config.isNight()) {
            OverlayHelper.showOverlay();
        } else {
            OverlayHelper.fadeOutOverlay();
        }

        // Brightness runs after the overlay switch and reads isNight again, so the night
        // percentage follows the new mode; the style refresh then queues a FULL redraw.
        applyScreenBrightness();
        refreshReadStyle();
    }

    @Override
    public void onNightModeChanged() {
        applyNightMode();
    }

    @Override
    public void onFontChanged() {
        if (readView != null) {
            ReadConfig config = UserDataStore.getInstance().getReadConfig();
            readView.getReadSetter().setTypeface(config.queryFontTypeface());
            sendMessage(RefreshType.FULL);
        }
    }

    @Override
    public void onRoseChanged() {
        // Only redraws the content; no setting is changed here.
        sendMessage(RefreshType.FULL);
    }

    /**
     * 翻页方式改变
     */
    public void applyTurnPageMode() {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        // Unlike in applyReadSettings, the mode is set here without posting, and then a full
        // refresh is queued; the read view must already exist.
        readView.getReadSetter().setPageMode(config.getTurnPageMode());
        sendMessage(RefreshType.FULL);
    }

    /**
     * 设置字号/行距
     */
    public void applyTextSettings() {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        readView.getReadSetter().setTextSize(config.computerTextSize());
        readView.getReadSetter().setLineSpacing((int) config.computerLineSpacing());
        // Refreshes the view directly, moving forward, instead of going through the handler.
        refreshPage(true);
    }

    /**
     * 设置行距
     */
    public void applyLineSpacing() {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        readView.getReadSetter().setLineSpacing((int) config.computerLineSpacing());
        refreshPage(true);
    }

    /**
     * 电池电量监听
     */
    @Override
    public void onBatteryChanged(float level) {
        if (activity.isFinishing()) {
            return;
        }
        // lastPosition starts at -1, so the first reading only becomes the baseline and never
        // causes a refresh by itself.
        if (lastPosition < 0) {
            lastPosition = level;
        }
        // 变化大于10
        if (Math.abs(level - lastPosition) > 10) {
            sendDelayedMessage(RefreshType.RESET);
            lastPosition = level;
        }

        if (readView != null) {
            // The raw level reaches the setter on every call, whether or not a redraw was queued.
            readView.getReadSetter().setParagraphSpacing(level);
        }
    }

    @Override
    public void onRefreshComplete() {
        if (activity.isFinishing()) {
            return;
        }
        // The refresh is delayed by a second, so a burst of completions collapses into one FULL
        // refresh.
        sendDelayedMessage(RefreshType.FULL);
    }


    /**
     * 尝试自动滚屏
     *false 未成功 true 成功
     */
    public boolean tryStartAutoScroll() {
       // Returns true only when eventManager reports loading and not showing. The first failure
       // shows the cannot-auto-scroll toast and the second shows the end-of-book toast; the scroll
       // speed comes from the stored ReadConfig.
       if (!eventManager.isLoading()) {
           ToastUtils.showToast(ZaldeToApplication.getInstance(),R.string.tip_currpage_cannot_autoscroll);
       } else if(!eventManager.isShowing()) {
           ReadConfig config = UserDataStore.getInstance().getReadConfig();
           readView.startAutoScroll(config.computerAutoScrollSpeed());
           return true;
       } else {
           ToastUtils.showToast(ZaldeToApplication.getInstance(),R.string.tip_currpage_is_bookend);
       }
       return false;
    }


    /**
     * 设置页面
     */
    public void refreshPage(boolean forward) {
        refreshPageWithCallback(forward, null);
    }

    /**
     * When the view finishes refreshing it is invalidated to force a redraw, and then the optional
     * callback runs; a null callback is allowed.
     */
    void refreshPageWithCallback(final boolean forward, final BaseBookReadView.RefreshCallback callback) {
        readView.refresh(new BaseBookReadView.RefreshCallback() {
            @Override
            public void onComplete() {
                readView.invalidate();// 强行刷新
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, forward);
    }

    /**
     * 延时刷新
     */
    public void refreshPageDelayed(final boolean forward) {
        refreshPageOnUi(forward, null);
    }

    void refreshPageOnUi(final boolean forward, final BaseBookReadView.RefreshCallback callback) {
        // 延时刷新
        activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                readView.refresh(new BaseBookReadView.RefreshCallback() {
                    @Override
                    public void onComplete() {
                        readView.invalidate();// 强行刷新
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }, forward);
            }
        });
    }

    /**
     * 重新计算样式_需要重新计算页面
     * 需要重新阅读页
     */
    protected void reloadPage() {
        // Pages again through the posted path, with forward set to false.
        refreshPageDelayed(false);
    }

    /**
     * Passed to the action bar each time the center of the page is tapped.
     */
    protected abstract int getActionShowType();

    /**
     * Factory hook called by reloadLayout; a null result adds nothing to the drawer.
     */
    abstract ReadSlideMenu createSlideMenu();

    /**
     * Must return a non-null view, because it is configured right away.
     */
    abstract ReadView createReadView();

    /**
     * Called after createReadView, so implementations can use the new read view.
     */
    abstract ReadActionView createActionView();

    abstract View createChildView();

    // 显示阅读底部栏
    protected void onCenterTap() {
        readView.clearSelection();
        actionView.setShowTypeAndConfig(getActionShowType());
        actionView.show();
        // Each center tap that opens the bar is reported as a click statistics event.
        StatReporter.reportEventPair(activity, "Click", "name", "reader14");
    }

    /**
     * Hook checked before the center-tap test; returning true makes the tap count as handled and
     * skips the menu.
     */
    boolean handleCustomTouch(MotionEvent event) {
        return false;
    }

    /*取消滑动*/
    public void lockDrawer() {
        // The drawer helpers do nothing before setupDrawer has run.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /*滑动*/
    public void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        }
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public boolean isDrawerOpen() {
        // Reports the drawer as closed when there is no drawer yet.
        return drawerLayout == null ? false : drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * 阅读页
     */
    public ReadView getReadView() {
        return readView;
    }

    /**
     * 侧滑菜单是否有变换
     */
    public boolean isDrawerMoving() {
        return drawerMoving;
    }

    //发送定时消息
    public void sendDelayedMessage(int type) {
        // A queued refresh is removed and the new one becomes FULL whatever either type was, so
        // two RESETs in a row also end as FULL.
        if (messageHandler.hasMessages(MSG_REFRESH)) {
            messageHandler.removeMessages(MSG_REFRESH);
            type = RefreshType.FULL;//FULL要比RESET优先级高
        }

        android.os.Message msg = new android.os.Message();
        msg.what = MSG_REFRESH;
        msg.arg1 = type;
        msg.arg2 = 0;
        // The refresh runs about a second later, which leaves time for more requests to merge into
        // it.
        messageHandler.sendMessageDelayed(msg, 1000);
    }

    // 发送消息
    public void sendMessage(int type) {
        // Merges the same way as sendDelayedMessage, but posts the message without delay.
        if (messageHandler.hasMessages(MSG_REFRESH)) {
            messageHandler.removeMessages(MSG_REFRESH);
            type = RefreshType.FULL;//FULL要比RESET优先级高
        }

        android.os.Message msg = new android.os.Message();
        msg.what = MSG_REFRESH;
        msg.arg1 = type;
        msg.arg2 = 1;
        messageHandler.sendMessage(msg);
    }

    /**
     * 释放阅读控件
     */
    public void releaseReader() {
        if (readView != null) {
            readView.release();
        }
        // Pending refreshes are dropped so that none reaches a released view.
        messageHandler.removeMessages(MSG_REFRESH);
    }

    /**
     * Decides what a single tap means, in this order: stop auto-scroll and show its settings, show
     * the listening dialog, let handleCustomTouch claim the tap, or open the menu for a tap in the
     * middle third.
     */
    private class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            boolean handled = true;
            // Read before any branch runs; the touch listener clears the flag on the finger-up
            // only after this callback.
            boolean isPageTapped = activity.isPageTapped;
            if (readView.isAutoScrolling()) {
                readView.stopAutoScroll();
                readMenu = new AutoScrollSettingDialog(activity, readView);
                readMenu.show();
            } else if (ListenController.getInstance().isPlaying() && !isPageTapped) {
                readView.clearSelection();
                new ListenBookDialog(activity).show();
            } else if (!handleCustomTouch(event)) {
                // The middle third uses integer division. For a 900-pixel width, x must lie
                // strictly between 300 and 600; taps at the edges return false, so the read view
                // handles them.
                if (event.getX() > readView.getWidth() / 3 && event.getX() < (readView.getWidth() / 3) * 2) {
                    onCenterTap();
                } else {
                    handled = false;
                }
            }
            return handled;
        }
    }

    /**
     * Source-retention int constants; the handler acts only on RESET and FULL, and merging always
     * promotes a request to FULL.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshType {
        int RESET = 0x00;
        int FULL = 0x03;
    }


}
