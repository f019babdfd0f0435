/*
 * Settings screen that opens reading and night-timer settings, shows and clears the book cache,
 * checks for app updates with download progress, and logs the user out. UpdateManager reports
 * download events through the callback registered in setDownloadListener, which turns them into
 * messages for the handler so the progress text changes on the main thread. Measuring and deleting
 * the cache run on DefaultThreadPool, and results come back through runOnUiThread. onResume
 * rebuilds the night-timer summary from the stored read config, and onDestroy unregisters the
 * update callback and drops pending handler work.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.helper.OverlayHelper;
import com.zaldeto.reader.common.push.UpdateManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.commonview.MessageDialog;

import java.io.File;
import java.util.Locale;

public class SettingActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    public static final String TAG = "SettingActivity";
    /**
     * Intent extra; when it is true, handleIntentExtras starts an update check as soon as the
     * screen is created.
     */
    public static final String AUTO_CHECK_UPDATE_EXTRA = "isAutoCheckUpdate";
    /**
     * Message codes sent to the handler below: progress carries a percent in obj, and success or
     * failure each schedule a hide after two seconds.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_SUCCESS = 2;
    private static final int MSG_DOWNLOAD_FAILED = 3;
    private static final int MSG_HIDE_PROGRESS = 4;

    private RelativeLayout readSetLayout;
    private RelativeLayout versionUpdateLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeText;
    private RelativeLayout logoutLayout;
    private ImageView updateNewImage;
    private TextView updateProgressText;
    private RelativeLayout nightTimerLayout;
    private TextView logoutText;
    private TextView nightTimerTimeText;
    private boolean autoCheckUpdate = false;
    private ReadConfig readConfig;
    /**
     * Starting at -1 means the first report, even 0%, counts as an increase and is shown.
     */
    private int lastDownloadPercent = -1;  // 上一次下载进度
    /**
     * A Handler built without a Looper argument binds to the thread that creates the activity, so
     * messages posted from the download callback are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS: {  // 显示下载进度的消息
                    // obj is the boxed Integer that onProgress stores, so this unboxing cast
                    // matches it.
                    final int percent = (int) msg.obj;
                    updateProgressText.setText(
                            String.format(getResources().getString(R.string.downloading_info), percent));
                    updateProgressText.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the new-version mark's space, so the row
                    // layout does not shift while the percentage is shown.
                    updateNewImage.setVisibility(View.INVISIBLE);
                    break;
                }
                case MSG_DOWNLOAD_SUCCESS: { // 下载成功消息
                    updateProgressText.setText(R.string.downloading_success);
                    // Success and failure both leave their text visible for 2000 ms, then
                    // MSG_HIDE_PROGRESS hides it.
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 2000L);
                    break;
                }
                case MSG_DOWNLOAD_FAILED: {  // 下载失败消息
                    updateProgressText.setText(R.string.downloading_failed);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 2000L);
                    break;
                }
                case MSG_HIDE_PROGRESS: {   // 2秒后隐藏进度的消息
                    updateProgressText.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onResume reads the config again, so changes made in the night-timer screen appear when
        // the user returns.
        readConfig = UserDataStore.getInstance().getReadConfig();
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.setting_tool_bar_title));
        // The size is measured off the main thread, so the cache text stays unset until the
        // background task posts the result.
        refreshCacheSize();
        handleIntentExtras();
    }

    private void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing key defaults to false; a null intent or null extras skip the update
                // check entirely.
                autoCheckUpdate = extras.getBoolean(AUTO_CHECK_UPDATE_EXTRA, false);
                if (autoCheckUpdate) { // 自动检查是否有版本更新
                    checkForUpdate();
                }
            }
        }
    }

    @Override
    public void initViews() {
        //阅读设置
        readSetLayout = (RelativeLayout) findViewById(R.id.rl_read_set);
        nightTimerLayout = (RelativeLayout) findViewById(R.id.rl_night_timer);
        //版本更新
        versionUpdateLayout = (RelativeLayout) findViewById(R.id.rl_version_update);
        //关于
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        //清除缓存
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        //new标识，代表有最新版本可供升级
        updateNewImage = (ImageView) findViewById(R.id.tv_update_new);
        //升级进度
        updateProgressText = (TextView) findViewById(R.id.tv_update_progress);
        //退出登录
        logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        //夜间定时
        nightTimerTimeText = (TextView) findViewById(R.id.tv_night_timer_time);

        UserDataStore userDataStore = UserDataStore.getInstance();
        DebugLog.info(TAG, "userInfo ------" + userDataStore.getUserInfor());
        // The logout row is shown only when the stored user info has a non-empty userId;
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(userDataStore.getUserInfor().userId)) {
            logoutLayout.setVisibility(View.GONE);
        } else {
            logoutLayout.setVisibility(View.VISIBLE);
        }

        // Shows the new-version mark if UpdateManager has stored that an update is available.
        refreshUpdateIndicator();
    }

    @Override
    public void initData() {
        readSetLayout.setOnClickListener(this);
        nightTimerLayout.setOnClickListener(this);
        versionUpdateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        // The click listener goes on the logout text, not on logoutLayout, so onClick matches
        // R.id.tv_logout.
        logoutText.setOnClickListener(this);

        // Registers the download callback on the UpdateManager singleton; onDestroy clears it
        // again.
        setDownloadListener();  // 设置升级下载事件的监听器
    }

    @Override
    protected void onResume() {
        super.onResume();
        readConfig = UserDataStore.getInstance().getReadConfig();
        //夜间定时是否开启
        if (readConfig.isOpenNightTiemr()) {
            int hour = 0;
            int min = 0;
            int offHour = 0;
            int offMin = 0;
            // The stored hours are converted to a 12-hour form: hours up to 12 get the AM label
            // unchanged, later hours get PM minus 12. For example, open 21:05 and close 6:00 give
            // "PM 09:05 - AM 06:00" with the resource labels; 12 stays "AM 12".
            hour = readConfig.getIsNightTiemrOpenHour();
            min = readConfig.getIsNightTiemrOpenMin();
            String amOpenPm = hour <= 12 ? getString(R.string.title_nighttimersettings_settime_am) : getString(R.string.title_nighttimersettings_settime_pm);
            hour = hour > 12 ? hour - 12 : hour;
            offHour = readConfig.getIsNightTiemrCloseHour();
            offMin = readConfig.getIsNightTiemrCloseMin();
            String amClosePm = offHour <= 12 ? getString(R.string.title_nighttimersettings_settime_am) : getString(R.string.title_nighttimersettings_settime_pm);
            offHour = offHour > 12 ? offHour - 12 : offHour;
            // %02d pads each hour and minute to two digits, using the default locale's digits.
            nightTimerTimeText.setText(amOpenPm + " " + String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", min) + " - " +
                    amClosePm + " " + String.format(Locale.getDefault(), "%02d", offHour) + ":" + String.format(Locale.getDefault(), "%02d", offMin));
        } else {
            // When the timer is off, the row shows the "not open" text instead of times.
            nightTimerTimeText.setText(R.string.tv_nighttimersettings_settime_notopen);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //关于
            case R.id.rl_about:
                ActivityUtils.startActivity(this, AboutUsActivity.class);
                break;
            //版本更新
            case R.id.rl_version_update:
                // Manual taps go through the same 3000 ms throttle as the automatic check.
                checkForUpdate();
                break;

            //清除缓存
            case R.id.rl_clear_cache:
                final MessageDialog.MessageDialogBuilder clearCacheDialogBuilder = new MessageDialog.MessageDialogBuilder(this);
                clearCacheDialogBuilder.setMessage(getResources().getString(R.string.setting_item_clear_cache_text_msg));
                clearCacheDialogBuilder.setTitle("");
                clearCacheDialogBuilder.setConfirmButton(
                        getResources().getString(R.string.setting_confirm_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion runs on a pool thread, then the size is measured again
                                // and a toast confirms.
                                clearCache();
                                // After clearing, the flag in AppConfigStore is set so the survey
                                // is marked to be shown again.
                                AppConfigStore.getInstance().setNeedShowSurvey(true);
                            }
                        });
                clearCacheDialogBuilder.setCancelButton(getResources().getString(R.string.setting_cancel_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                clearCacheDialogBuilder.create().show();
                break;

            //阅读设置
            case R.id.rl_read_set:
                startActivity(new Intent(this, ReadMoreSettingActivity.class));
                break;

            //夜间定时打开更多设置
            case R.id.rl_night_timer:
                startActivity(new Intent(this, NighttimerSettingActivity.class));
                break;

            //退出登录
            case R.id.tv_logout:
                CenterMessageDialog messageDialog = new CenterMessageDialog(this);
                messageDialog.setTitle(R.string.setting_logout_dialog_title);
                messageDialog.setMessageRes(R.string.setting_logout_dialog_message);
                messageDialog.setConfirmButtonRes(R.string.setting_logout_dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The logout work runs first, then the overlay is faded out.
                        logout();
                        OverlayHelper.fadeOutOverlay();
                    }
                });
                messageDialog.show();
                break;
        }
    }

    /**
     * It starts at 0, so the first check always passes: the current time in milliseconds is far
     * above 3000.
     */
    private long lastCheckUpdateTime;  // 上次检查更新的时间
    private static final int UPDATE_CHECK_INTERVAL = 3000;

    /**
     * Drops calls that come within 3000 ms of the last accepted one: a call at t is accepted, one
     * at t+2000 is ignored, one at t+3001 is accepted. The comparison is strict, so exactly 3000
     * ms is still ignored.
     */
    private void checkForUpdate() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastCheckUpdateTime > UPDATE_CHECK_INTERVAL) {
            lastCheckUpdateTime = nowTime;
            UpdateManager.getInstance(SettingActivity.this).checkUpdate(this, false, true);
        }
    }

    private void setDownloadListener() {
        // UpdateManager holds one callback, so a later registration replaces this one; onDestroy
        // sets it to null.
        UpdateManager.getInstance(this).setUpdateCallback(new UpdateManager.UpdateCallback() {
            @Override
            public void onSuccess(Object data) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
            }

            @Override
            public void onFailed(HttpBaseFailedResult result) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }

            @Override
            public void onProgress(long maxSize, long downloadSize) {
                // Multiplying by 100 before dividing keeps precision in long arithmetic: 512 of
                // 2048 bytes gives 51200 / 2048 = 25. Dividing first would give 0 until the
                // download completes.
                final int percent = (int) (100 * downloadSize / maxSize);
                int increase = percent - lastDownloadPercent;
                // Many byte-level callbacks share one whole percent, so only a rise sends a
                // message. lastDownloadPercent is never reset, so later reports in the same screen
                // must pass the highest percent already shown.
                if (increase > 0) { // 进度有增加时才通知主线程更新
                    lastDownloadPercent = percent;
                    Message message = handler.obtainMessage();
                    message.what = MSG_PROGRESS;
                    message.obj = percent;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Sends the logout request without waiting for it: its callbacks only log. Local user data,
     * tasks and session are cleared at once, and the page finishes 200 ms later.
     */
    public void logout() {
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(SettingActivity.this);
        dialog.show();
        HttpBaseParam param = new HttpBaseParam();
        HttpResponseListener<CommonNoDataResult> listener = new HttpResponseListener<CommonNoDataResult>(
                CommonNoDataResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleCommonResult((CommonNoDataResult) result);
                    }

                    public void handleCommonResult(CommonNoDataResult result) {
                        DebugLog.info(TAG, "result: " + result.toString());
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                    }
                });
        AccountApi.logout(listener, this, param);

        //  清除用户数据
        UserDataStore.getInstance().clearUserData();
        // Broadcasts ACTION_USER_INFO right after clearing so receivers can reload the now-empty
        // user info.
        sendBroadcast(new Intent("ACTION_USER_INFO"));

        //  清理任务缓存数据，从服务器获取新的任务数据
        TaskManager.ins().clearTasks();
        // Clears the cached tasks first, so the sync fills the cache from the server instead of
        // merging with the old user's tasks.
        TaskManager.ins().syncTasks(null, true, this);

        // 延迟200ms后关闭页面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SettingActivity.this.finish();
            }
        }, 200);

        // The loading dialog is dismissed right after the request is issued, not when the response
        // arrives.
        LoadingDialogUtils.dismissDialog(dialog);
        //发送广播
        SettingActivity.this.sendBroadcast(new Intent("com.talsanor.im.framework.manager.MessageManager.logout"));
        //清除session
        UserAccountManager.getInstance().clearSession();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    private void refreshCacheSize() {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The cache directory is the app directory plus AppConstants.bookCacheDir;
                // clearCache builds the same path.
                final String bookCachePath = SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) + File.separator + AppConstants.bookCacheDir;
                final long size = SdCardFileUtils.getFileSize(new File(bookCachePath));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A size of zero or less shows an empty label rather than a formatted "0".
                        if (size <= 0) {
                            cacheSizeText.setText("");
                        } else {
                            cacheSizeText.setText(SdCardFileUtils.formatFileSize(size));
                        }
                    }
                });
            }
        });
    }

    private void clearCache() {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final String bookCachePath = SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) + File.separator + AppConstants.bookCacheDir;
                // refreshCacheSize is called only after the recursive delete returns on this
                // thread; it queues a new pool task, so the size is measured again after deletion.
                SdCardFileUtils.deleteRecursively(bookCachePath);
                refreshCacheSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(SettingActivity.this, R.string.setting_item_clear_cache_text_done);
                    }
                });
            }
        });
    }

    /**
     * Public so the mark can be refreshed from outside as well as from initViews.
     */
    public void refreshUpdateIndicator() {
        boolean showInUpdate = UpdateManager.getInstance(SettingActivity.this).isShowInUpdateStored();
        updateNewImage.setVisibility(showInUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Clearing the singleton's callback keeps UpdateManager from calling into a destroyed
        // activity; removing messages cancels pending hides and the delayed finish.
        UpdateManager.getInstance(SettingActivity.this).setUpdateCallback(null);
        handler.removeCallbacksAndMessages(null);  // 移除所有消息
        super.onDestroy();
    }

}
