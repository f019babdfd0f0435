/*
 * Base reading screen that wires a subclass-supplied view manager and event manager into the
 * activity lifecycle. onCreate builds both managers and applies fullscreen, brightness and the
 * screen-off timeout from the stored read config. It also registers battery, time-tick and refresh
 * receivers that all call back into the view manager. Volume keys and finished listen playback
 * turn pages by simulating taps on the read view, so page turning follows the same path as a
 * touch. onDestroy restores the saved screen-off timeout and releases the managers and the listen
 * controller.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.InputSimulator;
import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.model.ChapterInfo;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.receiver.BatteryReceiver;
import com.zaldeto.reader.bookshelf.receiver.RefreshReadActReceiver;
import com.zaldeto.reader.bookshelf.receiver.TimeTickReceiver;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.model.ChatSession;
import qiu.niorgai.StatusBarCompat;

import java.util.List;

/**
 * Description:阅读器抽象父类，实现阅读器的触屏事件、系统广播事件等阅读器功能
 */
public abstract class BaseReadActivity<
        Catalog extends ChapterInfo,
        Bookmark extends com.zaldeto.reader.bookshelf.chapter.item.Bookmark,
        Present extends BookmarkContract,
        Page extends ReadPage,
        ViewManager extends BaseReadController,
        EventManager extends ReadController> extends BaseToolbarFragmentActivity implements ListenController.ListenCallback {

    private static final String TAG3 = "BaseReadActivity";
    /**
     * Request codes checked in onActivityResult: settings results are applied whatever the result
     * code, and search results only on RESULT_OK.
     */
    public static final int REQUEST_SETTINGS = 2;
    public static final int REQUEST_SEARCH = 3;

    /**
     * Created by the subclass factories in reloadManagers. The view manager is also the listener
     * for all three receivers, so it must be rebuilt before registerReceivers runs.
     */
    public ViewManager viewManager;
    public EventManager eventManager;

    private BatteryReceiver batteryReceiver;
    private TimeTickReceiver timeTickReceiver;
    private RefreshReadActReceiver refreshReceiver;

    /**
     * Holds the system screen-off timeout saved in applyReadConfig; -1 means nothing was saved,
     * and onDestroy then leaves the system value alone.
     */
    private int screenOffTimeout = -1;

    protected String userId;



    /**
     * Stays null until the first layout pass is measured, so that pass only records the baseline
     * and never reloads the page.
     */
    Boolean lastWideLayout = null;

    /**
     * Set before each simulated page-turn tap and cleared in unregisterReceivers.
     */
    public boolean isPageTapped = false;
    /**
     * Starts as the portrait configuration constant, but applyOrientation later stores the raw
     * setting value here, where 0 means landscape.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    protected float statusBarHeight;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarHeight = DeviceUtils4.getStatusBarHeight(BaseReadActivity.this);
        userId = UserDataStore.getInstance().getUserInfor().userId;

        // Both managers are built before anything else touches viewManager, because
        // applyScreenBrightness, registerReceivers and initViews all dereference it.
        reloadManagers();

        // The saved orientation is applied one second later through the activity's handler rather
        // than immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyOrientation(UserDataStore.getInstance().getReadConfig().getScrrenOrientation());
            }
        }, 1000);

        updateFullscreen();
        applyReadConfig();

        viewManager.applyScreenBrightness();
        ListenController.getInstance().setListener(this);
        // The receivers get the view manager just created in reloadManagers as their listener.
        registerReceivers();
        super.onCreate(savedInstanceState);
        hideViews(topView);
        //检测虚拟按键
        if (DeviceUtils4.hasNavigationBarFlag(this)) {
            // Layout watching is attached only when the device reports a navigation bar flag.
            observeLayoutChanges();
        }
    }

    /**
     * 注销广播接收器
     */
    protected void unregisterReceivers() {
        isPageTapped = false;
        // Each unregister is wrapped on its own, so one that throws, such as for a receiver not
        // currently registered, does not skip the others.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(timeTickReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
        batteryReceiver = null;
        timeTickReceiver = null;
        refreshReceiver = null;
    }

    /**
     * 重新创建视图管理器与事件管理器，并注册广播接收器
     */
    void recreateManagers() {
        // registerReceivers replaces the receiver fields, so the old receivers should be
        // unregistered with unregisterReceivers first; otherwise they can no longer be reached
        // from these fields.
        reloadManagers();
        registerReceivers();
    }

    /**
     * 注册电量、时间和阅读页刷新广播
     */
    void registerReceivers() {
        // A fresh receiver is made on each call, with the current viewManager passed as the
        // listener to all three.
        batteryReceiver = new BatteryReceiver(viewManager);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        timeTickReceiver = new TimeTickReceiver(viewManager);
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        refreshReceiver = new RefreshReadActReceiver(viewManager);
        registerReceiver(refreshReceiver, RefreshReadActReceiver.createRefreshFilter());
    }

    @Override
    protected boolean useStatusBarColor() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_base_read;
    }

    @Override
    public void initViews() {
        viewManager.reloadLayout(true);
    }

    /**
     * 按阅读设置切换横竖屏
     *
     * @param orientation 设置中的屏幕方向，0为横屏
     * @return 是否发生了切换
     */
    public boolean applyOrientation(int orientation) {
        boolean isChanged = false;
        // The setting value is compared with the configuration constant. With setting 0 and the
        // screen in portrait (constant 1), the values differ, landscape is requested, the field
        // becomes 0 and true is returned. Any non-zero setting requests portrait.
        if (orientation != getResources().getConfiguration().orientation) {
            if (orientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            this.orientation = orientation;
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * 是否应用全屏
     */
    private void updateFullscreen() {
        // Fullscreen pairs the translucent status bar, FLAG_FULLSCREEN and low-profile system
        // bars; the other branch undoes each of the three.
        if (UserDataStore.getInstance().getReadConfig().isFullscreen()) {
            enterFullscreen();
            hideSystemUi();
        } else {
            exitFullscreen();
            showSystemUi();
        }
    }

    /**
     * 进入全屏模式
     */
    private void enterFullscreen() {
        //应用沉浸式
        StatusBarCompat.translucentStatusBar(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the fullscreen bit is set, leaving other window flags in place; exitFullscreen
        // clears just that bit with the inverted mask.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * 退出全屏模式
     */
    private void exitFullscreen() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.statusbg_bookread));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }


    /**
     * 系统栏进入低调模式
     */
    private void hideSystemUi() {
        // The low-profile and visible system UI flags need API 14, so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * 显示系统栏
     */
    private void showSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * 应用阅读设置
     */
    private void applyReadConfig() {
        // The current system timeout is read before it is overwritten with the configured one, so
        // onDestroy can put the original back.
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        //备份锁屏时间
        screenOffTimeout = DeviceUtils4.getScreenOffTimeout(this);
        //设置锁屏时间
        DeviceUtils4.setScreenOffTimeout(this, config.getScrrenOffTimeout());
    }

    /**
     * 方法描述：检测是否有虚拟按键
     */
    private void observeLayoutChanges() {
        View decorView = getWindow().getDecorView();
        final View contentView = decorView.findViewById(android.R.id.content);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int threshold;
                boolean wideLayout;

                ReadConfig config = UserDataStore.getInstance().getReadConfig();
                // 辨别横竖屏，内容区域小于屏幕可用尺寸时视为出现虚拟按键
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 当前屏幕宽 -（全屏时为0，否则为状态栏高）
                    threshold = (int) (DeviceUtils4.getRealWidth(BaseReadActivity.this) - (config.isFullscreen() ? 0 : statusBarHeight));
                    wideLayout = (contentView.getWidth() < threshold);
                } else {
                    // Portrait example: real height 1920, status bar 72 and not fullscreen give a
                    // threshold of 1848. A content height of 1722 is below it, so a navigation bar
                    // is taken as shown.
                    threshold = (int) (DeviceUtils4.getRealHeight(BaseReadActivity.this) - (config.isFullscreen() ? 0 : statusBarHeight));
                    wideLayout = (contentView.getHeight() < threshold);
                }
                // The page is reloaded only when the state changes between passes; repeated
                // layouts with the bar in the same state do not reload it.
                if (lastWideLayout == null) {
                    lastWideLayout = wideLayout;
                } else {
                    if (lastWideLayout != wideLayout) {
                        lastWideLayout = wideLayout;
                        viewManager.reloadPage();
                    }

                }
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        ListenController controller = ListenController.getInstance();
        // Listening playback is resumed only if the listen controller reports it is still active.
        if (controller.isActive()) {
            controller.resume();
        }
    }

    @Override
    public void onChunkChanged() {
        //标记小说阅读期间启动听小说监听
        viewManager.getReadView().setListenBook(true);
        // The delayed refresh here is RESET, while onStopped asks for FULL after clearing the
        // listening mark.
        viewManager.sendDelayedMessage(BaseReadController.RefreshType.RESET);
    }

    /**
     * Finishing playback of the current page advances by the same simulated tap that a volume-down
     * press uses.
     */
    @Override
    public void onPlaybackEnded() {
        //自动翻到下一页
        turnPageDown();
    }

    @Override
    public void onStopped() {
        //清空听小说监听
        viewManager.getReadView().setListenBook(false);
        viewManager.sendDelayedMessage(BaseReadController.RefreshType.FULL);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true means the key was consumed; only the default branch asks the superclass.
        boolean ret = true;
        boolean volumeKeydown = UserDataStore.getInstance().getReadConfig().isTurnpageByVolume();
        BaseBookReadView view = viewManager.getReadView();
        // 不满足音量键翻页条件时交给系统处理
        switch (keyCode) {
            // Volume paging is off while auto reading or listening. When the volume-up check fails
            // there is no break, so control falls into the volume-down case, whose identical check
            // also fails. It then reaches default, which hands the key to the system.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeydown&&!view.isAutoReading()&&!ListenController.getInstance().isActive()) {
                    turnPageUp();
                    break;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeKeydown&&!view.isAutoReading()&&!ListenController.getInstance().isActive()) {
                    turnPageDown();
                    break;
                }
            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }


    /**
     * Turns back one page by tapping 10 px inside a corner of the read view: bottom-left normally,
     * top-right when single-tap reverse is on. turnPageDown uses the opposite corners, so for a
     * 1080x1920 view its normal tap lands at (1070, 10).
     */
    protected void turnPageUp() {
        BaseBookReadView readview = viewManager.getReadView();
        // Nothing happens when the view manager has no read view.
        if (readview != null) {
            isPageTapped = true;
            //屏幕右上角截取点击
            if (UserDataStore.getInstance().getReadConfig().isSingleTapReverse()) {
                InputSimulator.simulateTap(readview, readview.getWidth() - 10, 10);
            } else {
                //屏幕左下角截取点击
                InputSimulator.simulateTap(readview, 10, readview.getHeight() - 10);
            }
        }
    }

    protected void turnPageDown() {
        BaseBookReadView readview = viewManager.getReadView();
        if (readview != null) {
            isPageTapped = true;
            if (UserDataStore.getInstance().getReadConfig().isSingleTapReverse()) {
                //屏幕左下角截取点击
                InputSimulator.simulateTap(readview, 10, readview.getHeight() - 10);
            } else {
                //屏幕右上角截取点击
                InputSimulator.simulateTap(readview, readview.getWidth() - 10, 10);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from settings reapplies page-turn settings, fullscreen and a delayed page
        // refresh whatever the result code.
        if (requestCode == REQUEST_SETTINGS) {
            viewManager.refreshTurnSettings();
            updateFullscreen();
            viewManager.refreshPageDelayed(false);
        } else if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
            // The popup is closed before the selected search text is passed to the event manager.
            viewManager.getReadView().dismissPopup();
            eventManager.onSearchTextSelected(SearchTextActivity.getSearchTextResult(data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes the read-view popup, then the action view, and only then lets
        // hasCustomBackHandling or the superclass handle it; each press does just one of these.
        if (viewManager.getReadView().isPopupShowing()) {
            viewManager.getReadView().dismissPopup();
        } else if (viewManager.actionView.isShowing()) {
            viewManager.actionView.hide();
        } else if (!hasCustomBackHandling()) {

            super.onBackPressed();
        }
    }

    /**
     * Hook for subclasses in this package: returning true stops the default back action, so such
     * an override must handle the press itself.
     */
    boolean hasCustomBackHandling() {
        return false;
    }

    @Override
    protected void onDestroy() {
        //恢复锁屏时间
        if (screenOffTimeout >= 0) {
            DeviceUtils4.setScreenOffTimeout(this, screenOffTimeout);
        }


        // The null checks let teardown proceed even if the managers were never created.
        if (viewManager != null) {
            viewManager.releaseReader();
        }
        if (eventManager != null) {
            eventManager.onDestroy();
        }

        // The listen controller is obtained through getInstance, and release is called whenever
        // this activity is destroyed.
        ListenController.getInstance().release();
        // Exceptions from the superclass teardown are swallowed so they do not escape onDestroy.
        try {
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }

    public List<ChatSession> getChatMessages() {
        // Passes 3 as the count to SessionDao.getRecentSessions and returns its list as is.
        return SessionDao.getRecentSessions(3);
    }

    /**
     * Order matters: the view manager is built first, then the event manager, and only then are
     * they linked, so createViewManager runs before the new event manager exists. Each call
     * replaces both managers.
     */
    void reloadManagers() {
        viewManager = createViewManager();
        eventManager = createEventManager();
        viewManager.setEventManager(eventManager);
    }

    protected abstract ViewManager createViewManager();

    protected abstract EventManager createEventManager();

    public abstract String getBookId();

    /**
     * Encodes the reading settings as a dash-separated key that ends in the font ID with no
     * trailing dash. Several flags are inverted: time-and-battery, chapter name and volume paging
     * write 0 when enabled.
     */
    public String buildStatisticsKey() {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        BaseBookReadView pageFactory = viewManager.getReadView();
        StringBuilder stb = new StringBuilder();
        // Night on, no auto reading, system brightness and text size 18 start the key with
        // 1-0-0-1-18-.
        stb.append(config.isNight() ? 1 : 0).append("-");
        stb.append(pageFactory.isAutoReading() ? 1 : 0).append("-");
        stb.append(pageFactory.isAutoReading() ? config.getAutoScrollSpeedLevel() : 0).append("-");//自动阅读：自动阅读档位
        stb.append(config.isScrrenBrightnessWithSys() ? 1 : 0).append("-");//是否是系统亮度
        stb.append(config.computerTextSizeSp()).append("-");//字号

        // Levels 0 to 3 become A to D; any other level appends nothing, not even the dash, so
        // later fields shift one position left.
        int spacing = config.getLineSpacingLevel();
        //行间距
        if (spacing == 0) {
            stb.append("A").append("-");
        } else if (spacing == 1) {
            stb.append("B").append("-");
        } else if (spacing == 2) {
            stb.append("C").append("-");
        } else if (spacing == 3) {
            stb.append("D").append("-");
        }
        //背景
        if (config.getReadBgType() == ReadConfig.READBG_TYPE.DEFAULT) {
            // Unknown background types also get 1, the same code as DEFAULT.
            stb.append(1).append("-");
        } else if (config.getReadBgType() == ReadConfig.READBG_TYPE.GREEN) {
            stb.append(2).append("-");
        } else if (config.getReadBgType() == ReadConfig.READBG_TYPE.BLUE) {
            stb.append(3).append("-");
        } else if (config.getReadBgType() == ReadConfig.READBG_TYPE.PINK) {
            stb.append(4).append("-");
        } else if (config.getReadBgType() == ReadConfig.READBG_TYPE.YELLOW) {
            stb.append(5).append("-");
        } else {
            stb.append(1).append("-");
        }

        // A setting of 0, meaning forced landscape, writes 1.
        stb.append(config.getScrrenOrientation() == 0 ? 1 : 0).append("-");//是否强制横屏
        //翻页方式
        if (config.getTurnPageMode() == 5) {
            // Turn-page modes are renumbered: 5 becomes 1, 1 becomes 2, 3 stays 3, 2 becomes 4, 4
            // becomes 5, and any other mode also gives 1.
            stb.append(1).append("-");
        } else if (config.getTurnPageMode() == 1) {
            stb.append(2).append("-");
        } else if (config.getTurnPageMode() == 3) {
            stb.append(3).append("-");
        } else if (config.getTurnPageMode() == 2) {
            stb.append(4).append("-");
        } else if (config.getTurnPageMode() == 4) {
            stb.append(5).append("-");
        } else {
            stb.append(1).append("-");
        }

        stb.append(config.isShowTimeAndBattery() ? 0 : 1).append("-");
        stb.append(config.isShowChapterName() ? 0 : 1).append("-");
        stb.append(config.isTurnpageByVolume() ? 0 : 1).append("-");
        stb.append(config.isFullscreen() ? 1 : 0).append("-");

        // Writes 1 whenever the touch area differs from TURNPAGE_TOUCH_AREA_0.
        stb.append(config.getTurnPageTouchArea() != ReadConfig.TURNPAGE_TOUCH_AREA_0 ? 1 : 0).append("-");

        // The screen brightness is read from the device at call time rather than from the config.
        stb.append(DeviceUtils4.getBrightness(this)).append("-");
        stb.append(config.getFontID());
        return stb.toString();
    }


}
