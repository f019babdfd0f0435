/*
 * Launch screen that first asks for phone-state and storage permissions, then shows a splash image
 * and, after a one-second delay posted to its Handler, opens MainActivity and finishes. onCreate
 * closes duplicate instances that are not the task root, starts that flow, then recomputes night
 * mode from the saved night-timer window and reschedules the timers. When permissions are missing,
 * the flow pauses until onRequestPermissionsResult resumes it without checking again, so start-up
 * continues even after a denial. Navigation submits a pending survey, picks the start tab from the
 * bookshelf count, and finishes the splash either at once or 500 ms later.
 */
package com.zaldeto.reader.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.ShortcutUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.cache.PreImportBookManager;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.manager.NightTimerManager;
import com.zaldeto.reader.me.mapping.survey.SurveyListParam;
import com.zaldeto.reader.me.api.SurveyApi;
import com.zaldeto.reader.common.tabconst.TabConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 启动页面
 */
public class SplashActivity extends BaseFragmentActivity {
    private static final String TAG = "SplashActivity";
    /**
     * 延时跳转，单位毫秒
     */
    private static final long SPLASH_DELAY_MS = 1000;
    /**
     * 使用延时
     */
    private static final int MSG_NAVIGATE_DELAYED = 0;
    /**
     * 立即跳转
     */
    private static final int MSG_NAVIGATE_NOW = 1;

    private ImageView splashImage = null;
    /**
     * Both message kinds end in navigateToMain; they differ only in whether the splash finishes at
     * once or after a further 500 ms. The no-argument Handler binds to the looper of the thread
     * that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NAVIGATE_DELAYED:
                    navigateToMain(true);
                    break;
                case MSG_NAVIGATE_NOW:
                    navigateToMain(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate so they are in place before the base
        // class runs.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // If another activity already sits below this one in the task, the splash closes at once,
        // and none of the start-up work below runs, the night-mode update included.
        if(!isTaskRoot()){
            finish();
            DebugLog.info(TAG, "SplashActivity is not the root of the task");
            return;
        }
        bindViews();
        // Passing true makes the flow check permissions first. The night-mode code below runs even
        // when that check pauses the flow.
        startFlow(true);
        ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
        Calendar calendar = java.util.Calendar.getInstance();
        int h = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        int m = calendar.get(java.util.Calendar.MINUTE);
        // Night mode is recomputed only when the timer is enabled. The window includes both its
        // start and end minute.
        if (readConfig.isOpenNightTiemr()) {
            int openHour = readConfig.getIsNightTiemrOpenHour();
            int openMin = readConfig.getIsNightTiemrOpenMin();
            int closeHour = readConfig.getIsNightTiemrCloseHour();
            int closeMin = readConfig.getIsNightTiemrCloseMin();
            // This is the same-day window, used when open is not after close. For example, with
            // open 20:00 and close 23:30, 22:15 is night and 23:45 is not. Equal open and close
            // times give a one-minute window.
            if (openHour < closeHour
                    || (openHour == closeHour && openMin <= closeMin)) {
                if ((h > openHour || (h == openHour && m >= openMin))
                        && (h < closeHour || (h == closeHour && m <= closeMin))) {
                    readConfig.setNight(true);
                } else {
                    readConfig.setNight(false);
                }
            } else {
                // 夜间时段跨越午夜
                if ((h > openHour || (h == openHour && m >= openMin))
                        || (h < closeHour || (h == closeHour && m <= closeMin))) {
                    // Here the window crosses midnight, so either bound is enough. With open 22:00
                    // and close 06:30, both 23:10 and 05:00 are night, while 12:00 is not.
                    readConfig.setNight(true);
                } else {
                    readConfig.setNight(false);
                }
            }

            // The result is saved only when the timer is enabled; otherwise the stored night
            // setting is left unchanged.
            UserDataStore.getInstance().saveReadConfig(readConfig);
        }
        // The timers are rescheduled on every launch that gets past the task-root check, whether
        // or not the night timer is enabled.
        NightTimerManager.getInstance().scheduleTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending navigation messages are dropped so that a destroyed splash does not open
        // MainActivity later.
        handler.removeMessages(MSG_NAVIGATE_NOW);
        handler.removeMessages(MSG_NAVIGATE_DELAYED);
    }

    @Override
    protected boolean useStatusBarColor() {
        // 启动页面不设置状态栏颜色
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    /* 绑定视图 */
    private void bindViews() {
        splashImage = (ImageView) findViewById(R.id.iv_splash);
    }


    /**
     * With checkPermissions true and any permission missing, this returns right after the request
     * is made. onRequestPermissionsResult then calls it again with false, so the rest of the flow
     * runs whatever the user answered.
     */
    private void startFlow(boolean checkPermissions) {
        //没有权限则申请权限
        if (checkPermissions && !checkPermissions()) {
            return;
        }

        markDeviceForRegistration();

        loadSplashImage();
        // Navigation is queued rather than run, so the splash image stays on screen for
        // SPLASH_DELAY_MS (1000 ms) first.
        handler.sendEmptyMessageDelayed(MSG_NAVIGATE_DELAYED, SPLASH_DELAY_MS);

        // The first-run flag is written to true on every completed flow, not only on the first
        // launch.
        AppConfigStore.getInstance().setFirstRun(true);

        StatReporter.reportEventPairFlagged(this, "View", "name", "start2", true);
    }

    /**
     * Collects each of the three permissions not yet held and requests them all in one call. It
     * returns true only when all three were already granted; for example, if storage is granted
     * but phone state is not, one permission is requested and false is returned.
     */
    private boolean checkPermissions() {
        boolean isAllGranted = true;
        List<String> permissions = new ArrayList<>();

        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            isAllGranted = false;
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isAllGranted = false;
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isAllGranted = false;
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!isAllGranted) {
            final int size = permissions.size();
            PermissionUtils.requestPermissions(this, permissions.toArray(new String[size]));
        }

        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single toast is shown if any entry was denied, and the loop stops at the first denial.
        // requestCode is not checked, so any permission result this activity receives resumes the
        // flow.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean hasDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i]  == PackageManager.PERMISSION_DENIED) {
                hasDenied = true;
                break;
            }
        }
        if (hasDenied) {
            ToastUtils.showToast(this, getString(R.string.toast_permission_denied_malfunction_app));
        }

        startFlow(false);
    }

    private void markDeviceForRegistration() {
        // The device state is set to STATE_NEED_REGISTER only while the device has not been registered yet.
        if (AppConfigStore.getInstance().isFirstRegisterDevice()) {
            RegisterDeviceManager.getInstance().setState(RegisterDeviceManager.STATE_NEED_REGISTER);
        }
    }

    /**
     * The splash drawable is loaded through the shared ImageLoader, and the load is skipped if the
     * view was not found in the layout.
     */
    private void loadSplashImage() {
        if (splashImage != null) {
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(Integer.valueOf(R.mipmap.splash_pic1))
                    .setTarget(splashImage)
                    .build();
            ImageLoader.getInstance().loadImage(this, imageRequest);
        }
    }

    /**
     * Starts MainActivity with 100 when the shelf has books, otherwise 200. importBooks always
     * runs, but its count is added only in the main app build (isJingyuApp). For example, 0 shelf
     * books and 3 imported gives 100 there, or 200 in another build.
     */
    private void navigateToMain(boolean delay) {
        // The survey is submitted before the tab is chosen; the choice of tab does not depend on
        // the outcome of the submission.
        submitSurvey();
        long totalCount = BookshelfManager.getInstance(ZaldeToApplication.getAppContext()).getTotalCount();
        int importNum = PreImportBookManager.getInstance().importBooks();
        if (AppInfoUtils.isJingyuApp(this)) {
            totalCount += importNum;
        }

        // Any positive total opens the bookshelf tab; a total of zero opens the bookstore tab.
        if (totalCount > 0) {
            MainActivity.start(this, TabConstants.TAB_ID_BOOKSHELF);
        } else {
            MainActivity.start(this, TabConstants.TAB_ID_BOOKSTORE);
        }


        // With delay, the splash finishes 500 ms after MainActivity is started; without it, the
        // splash finishes immediately.
        if (delay) {
            finishDelayed();
        } else {
            finish();
        }
    }

    /**
     * Sends the stored survey answers until one submission succeeds. Success sets the submitted
     * flag; failure clears it, so the next navigation sends the answers again.
     */
    private void submitSurvey() {
        if (!AppConfigStore.getInstance().isSurveySubmit()) {
            SurveyListParam param = new SurveyListParam();
            param.result = AppConfigStore.getInstance().getSurveyInfo();
            SurveyApi.submitSurvey(new HttpResponseListener<HttpBaseResult>(HttpBaseResult.class, new HttpResponseListener.ResponseCallback() {
                        @Override
                        public void onSuccessResponse(Object obj) {
                            HttpBaseResult result = (HttpBaseResult) obj;
                            DebugLog.error(TAG, "submitSurveyData result: " + result.status);
                            AppConfigStore.getInstance().setSurveySubmit(true);
                        }

                        @Override
                        public void onFailedResponse(HttpBaseFailedResult resultfailed) {
                            DebugLog.error(TAG, "submitSurveyData result: " + resultfailed.getReason());
                            AppConfigStore.getInstance().setSurveySubmit(false);
                        }
                    }
            ), param, ZaldeToApplication.getAppContext());
        }
    }

    /**
     * This fixed 500 ms delay is separate from SPLASH_DELAY_MS and starts only after MainActivity
     * has been started.
     */
    private void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Guarded by a stored flag that is set after a launcher shortcut is either created or found to
     * exist already, so later calls do nothing.
     */
    private void createShortcut() {
        if (!AppConfigStore.getInstance().isShortcutCreated()) {
            String shortcutName = getString(R.string.app_shortcut_title);
            Intent shortcutIntent = createShortcutIntent();
            if (!ShortcutUtils.hasShortcut(this, shortcutName, shortcutIntent)) {
                ShortcutUtils.createShortcut(
                        this,
                        shortcutIntent,
                        shortcutName,
                        false,
                        BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            } else {
                DebugLog.info(TAG, "shortcut exist");
            }

            AppConfigStore.getInstance().setShortcutCreated(true);
        }
    }

    /**
     * The shortcut target is a launcher-style MAIN intent that points at this splash screen, so
     * tapping it runs the same start-up flow. The same intent is also used to check whether the
     * shortcut exists.
     */
    private Intent createShortcutIntent() {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutIntent.setClass(this, SplashActivity.class);
        return shortcutIntent;
    }

}
