/*
 * Checks the server for a newer app version, records the answer in the ZALDETO_UPDATE preferences,
 * then either prompts the user or downloads the APK to new.apk under the app's update directory.
 * loadSettings restores the last result and the request interval, and checkUpdate's throttle reads
 * those fields, so loadSettings should run first. The server's isForce value picks the path. None
 * shows nothing when silent. Once only downloads silently when silent. Higher values show an
 * optional or forced dialog. Downloads share the downloading and silentDownloading flags and one
 * cached DownloadCallback, so a user-started download can take over a silent one. A file is
 * installed only after its version and signature checks pass.
 */
package com.zaldeto.reader.common.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.AppUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.callback.DownloadCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.CheckUpdateResult;
import com.zaldeto.reader.me.mapping.CheckUpdateResult.UpdateInfo;
import com.zaldeto.reader.me.ui.activity.SettingActivity;
import com.zaldeto.reader.me.ui.commonview.MessageDialog;
import com.zaldeto.reader.me.ui.commonview.UpdateDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class UpdateManager {

    public static final String TAG = "UpdateManager";

    /**
     * Last percentage pushed to the notification. Starting at -1 lets the first 0% update through.
     */
    private int lastProgress = -1;

    /**
     * Compared with the server's isForce. Checks use >= FORCE_ONCE for any update and ==
     * FORCE_EXIT for the blocking dialog.
     */
    public static final int FORCE_NONE = 0;
    public static final int FORCE_ONCE = 1;
    public static final int FORCE_DEFER = 2;
    //强制退出
    public static final int FORCE_EXIT = 3;

    private static final int DEFAULT_TYPE = 0;

    public static final String KEY_SHOW_IN_TAB = "update_show_int_tab";
    public static final String KEY_SHOW_IN_SETTING = "update_show_in_setting";
    public static final String KEY_SHOW_IN_UPDATE = "update_show_in_update";
    public static final String KEY_LAST_TYPE = "update_last_type";
    private static final String PREFS_NAME = "ZALDETO_UPDATE";
    private static final String KEY_LAST_REQUEST_TIME = "update_last_request_time";
    private static final String KEY_GAP_TIME = "update_gap_time";
    //默认12小时
    private static final long DEFAULT_GAP_MILLIS = 12 * 60 * 60 * 1000L;
    private static final String KEY_LAST_NEWEST_VERSION = "update_last_newest_version";
    private static final String KEY_LAST_NEWEST_VERSION_NAME = "update_last_newest_version_name";
    private Context context;

    private static UpdateManager instance;

    private SharedPreferences preferences;
    private boolean skipCheck = false;
    private boolean showInSetting = false;

    private boolean showInUpdate = false;
    private long lastRequestTime = 0;

    private int lastNewestVersion = 0;
    private String lastNewestVersionName = "";
    private int lastType = 0;

    /**
     * Overwritten by every checkUpdate call and read again when the response arrives. A later call
     * can therefore change how an earlier response is handled.
     */
    private boolean silent = true;
    private UpdateInfo latestInfo;
    /**
     * Set by startDownload and scheduleSilentDownload, and cleared by the download callback. Both
     * are checked before another download is started.
     */
    private volatile boolean downloading;
    private volatile boolean silentDownloading;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private UpdateCallback listener;
    private Dialog dialog;

    /**
     * Copy of the stored interval, refreshed only by loadSettings. setGapTime writes preferences
     * without touching it.
     */
    private long gapTime;
    /**
     * Built once and reused for every download, silent or not.
     */
    private DownloadCallback downloadCallback;


    private UpdateManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            // The passed context is ignored and the application context is always used, so the
            // instance does not hold any activity.
            instance = new UpdateManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * 重新读取保存的布尔,数据值，判断是否显示红点
     */
    public void loadSettings() {
        // showInSetting is true only when the stored newest code exceeds the installed code, e.g.
        // stored 120 against installed 118. After updating to 120 the flags drop to false. Only
        // the show-in-update flag is written back here.
        lastNewestVersion = preferences.getInt(KEY_LAST_NEWEST_VERSION, DEFAULT_TYPE);
        int appCode = UiHelper.getVersionCode(context);
        // 根据上次请求的结果（根据本地的读取的版本号和apk的版本号比较）（设置我有新版本的即[设置]中的红点显示）
        showInSetting = lastNewestVersion > appCode;
        showInUpdate = showInSetting;
        saveShowInUpdate(showInUpdate);

        lastRequestTime = preferences.getLong(KEY_LAST_REQUEST_TIME, 0);
        lastType = preferences.getInt(KEY_LAST_TYPE, DEFAULT_TYPE);
        lastNewestVersionName = preferences.getString(KEY_LAST_NEWEST_VERSION_NAME, "");
        gapTime = getGapTime();
    }


    /**
     * 升级检查（内部判断时间间隔）
     * <p/>
     * 当silent为false或者priority 为true时，一直请求
     * 当silent为true时，检查距离上次请求的时间间隔以及上次的升级类型，满足其一则去请求
     *
     * @param activity 当前activity
     * @param silent   是否静默模式
     * @param priority 是否必须请求
     */
    public void checkUpdate(final Activity activity, boolean silent, boolean priority) {
        // Non-silent calls and a last result of FORCE_EXIT always pass; otherwise the elapsed
        // milliseconds must reach gapTime. Before loadSettings runs, lastRequestTime and gapTime
        // are both zero, so the time test passes. priority bypasses this check entirely.
        boolean isTimeToRequest = !silent || lastType >= UpdateManager.FORCE_EXIT
                || System.currentTimeMillis() - lastRequestTime >= gapTime;
        if (!priority && !isTimeToRequest) {
            return;
        }

        this.silent = silent;
        if (!this.silent) {
            // Only user-started checks show the cancelable loading dialog. The response callbacks
            // dismiss it.
            dialog = LoadingDialogUtils.createCancelableLoadingDialog(activity);
            dialog.show();
        }

        final Class<CheckUpdateResult> clazz = CheckUpdateResult.class;
        final HttpRequest request = new HttpRequest(ServerUrls.appVersionCheckUrl);
        request.setListener(new HttpResponseListener<>(clazz,
                new HttpResponseListener.ResponseCallback<CheckUpdateResult>() {
                    @Override
                    public void onSuccessResponse(CheckUpdateResult result) {
                        LoadingDialogUtils.dismissDialog(dialog);
                        DebugLog.error(TAG, "checkUpdate success " + request.toString());
                        // The result is saved before it is handled, so the throttle and indicator
                        // flags reflect it even if no dialog can be shown.
                        latestInfo = result.dataJson;
                        saveCheckResult();
                        handleUpdateResult(activity, result.dataJson);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        // Background check failures stay quiet. The request time is not updated,
                        // so this attempt does not hold back a later call.
                        if (!UpdateManager.this.silent) {
                            LoadingDialogUtils.dismissDialog(dialog);
                            ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
                        }
                    }
                }));
        request.setPolicy(new JsonResultParser(CheckUpdateResult.class));

        String param = JsonUtils.toJsonString(new HttpBaseParam());
        HttpExecutor.getExecutor(ZaldeToApplication.getInstance()).execute(request, param);
    }


    /**
     * 处理真正的升級返回結果
     */
    private void handleUpdateResult(final Activity activity, final UpdateInfo updateInfo) {

        // A null info, or an isForce of FORCE_NONE (0), counts as no update.
        if (updateInfo != null && updateInfo.isForce >= UpdateManager.FORCE_ONCE) {
            if (activity instanceof SettingActivity) {
                ((SettingActivity) activity).refreshUpdateIndicator();
            }
            if (silent) {
                // Example: a silent result of FORCE_DEFER (2) schedules the background download
                // and still falls through to the optional dialog. FORCE_ONCE (1) stops here after
                // resetting the interval to 12 hours.
                scheduleSilentDownload(activity, updateInfo);
                if (updateInfo.isForce == UpdateManager.FORCE_ONCE) {
                    setGapTime(DEFAULT_GAP_MILLIS);
                    return;
                }
            }

            // Stops a second prompt while a user-started download runs. In silent mode the dialog
            // is still shown.
            if (downloading && !silent) {
                ToastUtils.showToast(ZaldeToApplication.getInstance(), R.string.check_update_download_hint);
                return;
            }

            File updateDir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) + File.separator + AppConstants.updateDir);
            File apkFile = new File(updateDir, "new.apk");
            // apkExist only switches the confirm label to install; startDownload repeats the check
            // itself.
            boolean apkExist = isApkReady(apkFile, updateInfo);

            if (updateInfo.isForce == UpdateManager.FORCE_EXIT) {
                showForceUpdateDialog(activity, updateInfo, apkExist);
            } else {
                showOptionalUpdateDialog(activity, updateInfo, apkExist);
            }
        } else if (!silent) {
            ToastUtils.showToast(ZaldeToApplication.getInstance(), R.string.check_update_no_update);
        }
    }

    /**
     * 显示可选升级版本更新对话框
     */
    private void showOptionalUpdateDialog(final Activity activity, final UpdateInfo updateInfo, boolean apkExist) {
        // The activity may have closed while the request was in flight.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final UpdateDialog dialog = new UpdateDialog(activity);

        dialog.setVersionName("V" + updateInfo.versionName);
        dialog.setMessage(updateInfo.content);

        dialog.setCancelButton("稍后更新", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmButton(apkExist ? "安装" : "马上更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startDownload(updateInfo, activity);
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // Any dismissal, including after confirm or an outside touch, stores a seven-day interval
        // of 604,800,000 ms. checkUpdate sees it only after the next loadSettings.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setGapTime(TimeUnit.DAYS.toMillis(7));
            }
        });
    }

    /**
     * 显示强制更新版本更新对话框
     */
    private void showForceUpdateDialog(final Activity activity, final UpdateInfo updateInfo, boolean apkExist) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
        String message = String.format(activity.getResources().getString(R.string.check_update_message_force), updateInfo.versionName);
        builder.setMessage(message);
        builder.setTitle("温馨提醒");
        builder.setConfirmButton(apkExist ? "安装" : "马上更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(updateInfo, activity);
            }
        });
        builder.setCancelButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving the app also stores the 12-hour interval, so the throttle stays at its
                // default.
                activity.finish();
                setGapTime(DEFAULT_GAP_MILLIS);
            }
        });
        final MessageDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing while no download runs closes the activity. Confirming with a ready
                // file installs without setting downloading, so if the dialog is then dismissed
                // the activity still finishes.
                if (!downloading && updateInfo.isForce == UpdateManager.FORCE_EXIT) {
                    activity.finish();
                    setGapTime(DEFAULT_GAP_MILLIS);
                }
            }
        });
    }

    /**
     * 启动下载任务
     */
    private void startDownload(UpdateInfo updateInfo, Activity activity) {
        File updateDir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) + File.separator + AppConstants.updateDir);
        File mApkFile = new File(updateDir, "new.apk");
        // A verified file from a previous or silent download is installed directly, with no
        // network access.
        if (isApkReady(mApkFile, updateInfo)) {
            installApk(activity, mApkFile);
        } else {
            downloading = true;
            showDownloadNotification(activity);
            ToastUtils.showToast(ZaldeToApplication.getInstance(), R.string.check_update_download_hint);
            // When a silent download is running, clearing the flag is enough. The shared callback
            // checks it on each event, so from now on that same transfer updates the notification
            // and installs on completion.
            if (silentDownloading) {
                silentDownloading = false;
                DebugLog.error(TAG, "download restore from silent");
            } else {
                final HttpExecutor executor = HttpExecutor.getExecutor(activity);
                executor.download(updateInfo.downloadUrl, getDownloadCallback(activity, updateInfo));
            }
        }
    }

    /**
     * 是否已经下载,不需要重新下载了
     */
    private boolean isApkReady(File mApkFile, UpdateInfo updateInfo) {
        // All four checks must hold. A stale or foreign file at the same path makes this false and
        // forces a new download.
        boolean apkExist = mApkFile.exists() && mApkFile.isFile()
                && isApkVersionAtLeast(mApkFile.getPath(), updateInfo.versionCode)
                && isSignedAsInstalledApp(mApkFile.getPath());
        return apkExist;
    }

    /**
     * 安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedAsInstalledApp(String absolutePath) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // Reads the archive's declared package and signatures without installing it. A
            // different package name fails at once.
            PackageInfo apkInfo = pm.getPackageArchiveInfo(absolutePath, PackageManager.GET_SIGNATURES);
            if (apkInfo == null || !packageName.equals(apkInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] apkSignatures = apkInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            if (apkSignatures == null || apkSignatures.length == 0
                    || installedSignatures == null || installedSignatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates do not matter but the signatures must
            // match exactly. Any exception counts as a mismatch.
            return new HashSet<>(Arrays.asList(apkSignatures))
                    .equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动下载通知
     */
    private void showDownloadNotification(Activity activity) {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(activity)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle(AppUtils.getAppName(activity));
        Intent resultIntent = new Intent();
        // The content intent carries no target. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with request code 0.
        PendingIntent pi = PendingIntent.getActivity(activity, 0, resultIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pi);
        // Starts at 0 of 100. onProgress updates the same notification id 0, and the callbacks
        // cancel it when the download ends.
        notificationBuilder.setContentText(activity.getString(R.string.downloading_info, 0)).setProgress(100, 0,
                false);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * 安装包版本是否不低于要求更新的版本
     */
    public boolean isApkVersionAtLeast(String absolutePath, int versionCode) {
        PackageInfo apkInfo;
        boolean exist = true;
        try {
            PackageManager pm = context.getPackageManager();
            // Any exception, including a null archive info, makes the result false. Otherwise a
            // code at least equal to the required one passes, e.g. 121 against 120.
            apkInfo = pm.getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
            DebugLog.error("SettingActivity", "exist" + apkInfo.versionName + ":" + apkInfo.versionCode + "vs" +
                    (versionCode));
            if (apkInfo == null || apkInfo.versionCode < versionCode) {
                exist = false;
            }
        } catch (Exception e) {
            exist = false;
            e.printStackTrace();
        }
        return exist;
    }


    /**
     * 安装更新包
     */
    private void installApk(Activity activity, File mApkFile) {
        Uri uri = Uri.fromFile(mApkFile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start in its own task. The file Uri points at the update
        // directory under the app's storage path.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(installIntent);
    }

    /**
     * 延迟后静默下载
     */
    private void scheduleSilentDownload(final Activity activity, final UpdateInfo updateInfo) {

        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. The check runs 60 seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() &&
                        NetworkUtils.isNetworkConnected(activity)) {
                    // Conditions are checked again at run time, because a user download or a
                    // finished file may have appeared during the delay.
                    if (downloading || silentDownloading) {
                        return;
                    }
                    File updateDir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) +
                            File.separator + AppConstants.updateDir);
                    File apkFile = new File(updateDir, "new.apk");
                    if (isApkReady(apkFile, updateInfo)) {
                        return;
                    }
                    silentDownloading = true;
                    final HttpExecutor executor = HttpExecutor.getExecutor(activity);
                    executor.download(updateInfo.downloadUrl, getDownloadCallback(activity, updateInfo));
                }
            }
        }, TimeUnit.SECONDS.toMillis(60));
    }

    /**
     * 下载回调函数
     */
    private DownloadCallback getDownloadCallback(final Activity activity, final UpdateInfo updateInfo) {
        // Created once and reused. The activity and updateInfo captured by the first call stay in
        // use for every later download.
        if (downloadCallback == null) {
            final File dir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) +
                    File.separator + AppConstants.updateDir);
            downloadCallback = new DownloadCallback(dir.getAbsolutePath(), "new.apk") {
                @Override
                public void onSuccessResponse(Object result) {
                    // A silent completion only clears the flags. The file is left for the next
                    // isApkReady check rather than installed.
                    if (UpdateManager.this.silentDownloading) {
                        DebugLog.error(TAG, "silentDownload success");
                        UpdateManager.this.silentDownloading = false;
                        UpdateManager.this.downloading = false;
                    } else {
                        //remove notification
                        if (UpdateManager.this.notificationManager != null) {
                            UpdateManager.this.notificationManager.cancel(0);
                        }
                        //install apk
                        File mDestFile = new File(dir, "new.apk");
                        DebugLog.error("fileCallback", "onSuccessResponse mDestFile:" + mDestFile);
                        // The downloaded file is checked again, so a truncated or mismatched file
                        // shows the failure toast instead of launching the installer.
                        if (isApkReady(mDestFile, updateInfo)) {
                            installApk(activity, mDestFile);
                        } else {
                            ToastUtils.showToast(ZaldeToApplication.getInstance(), R.string.check_update_download_failed);
                        }
                        if (UpdateManager.this.listener != null) {
                            UpdateManager.this.listener.onSuccess(result);
                        }
                        UpdateManager.this.downloading = false;
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    DebugLog.error("fileCallback", "onFailedResponse:" + result.getReason());
                    // Silent failures are only logged. Both flags are cleared so the next
                    // scheduled or user download can start.
                    if (UpdateManager.this.silentDownloading) {
                        DebugLog.error(TAG, "silentDownload failed:" + result.getReason());
                        UpdateManager.this.silentDownloading = false;
                        UpdateManager.this.downloading = false;
                    } else {
                        //remove notification
                        if (UpdateManager.this.notificationManager != null) {
                            UpdateManager.this.notificationManager.cancel(0);
                        }
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), R.string.check_update_download_failed);
                        if (UpdateManager.this.listener != null) {
                            UpdateManager.this.listener.onFailed(result);
                        }
                        UpdateManager.this.downloading = false;
                    }
                }

                @Override
                public void onProgress(final long total, final long current) {
                    // Example: total 2,000,000 and current 500,000 give 25. Only whole-percent
                    // rises update the notification, which keeps notify calls to about one per
                    // percent.
                    final int progress = (int) (current * 100 / total);
                    if (UpdateManager.this.silentDownloading) {
                        DebugLog.error(TAG, "silentDownload progress:" + progress);
                    } else {
                        if (UpdateManager.this.listener != null) {
                            UpdateManager.this.listener.onProgress(total, current);
                        }
                        //update notification
                        if (progress - lastProgress > 0) {
                            DebugLog.error(TAG, "onProgress>> progress:" + progress + " total:" + total + " " +
                                    "current:" + current);
                            lastProgress = progress;
                            if (UpdateManager.this.notificationBuilder != null && notificationManager != null) {
                                UpdateManager.this.notificationBuilder.setContentText(activity.getString(R
                                        .string.downloading_info, progress)).setProgress(100, progress, false);
                                UpdateManager.this.notificationManager.notify(0, UpdateManager.this.notificationBuilder
                                        .build());
                            }
                        }
                    }
                }
            };
        }
        return downloadCallback;
    }


    /**
     * 保存侦测新版本的结果
     */
    private void saveCheckResult() {
        // Stored in milliseconds, matching the comparison in checkUpdate.
        lastRequestTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_REQUEST_TIME, lastRequestTime);
        if (latestInfo != null) {
            // Any non-zero isForce turns both indicators on, whatever the version code.
            showInUpdate = latestInfo.isForce != FORCE_NONE;
            showInSetting = latestInfo.isForce != FORCE_NONE;

            lastType = latestInfo.isForce;

            lastNewestVersionName = latestInfo.versionName;

            editor.putBoolean(KEY_SHOW_IN_SETTING, showInSetting);
            editor.putBoolean(KEY_SHOW_IN_UPDATE, showInUpdate);
            editor.putInt(KEY_LAST_NEWEST_VERSION, latestInfo.versionCode);
            editor.putString(KEY_LAST_NEWEST_VERSION_NAME, lastNewestVersionName);
            editor.putInt(KEY_LAST_TYPE, latestInfo.isForce);
        }
        // commit writes synchronously, so the values are on disk before handleUpdateResult runs.
        editor.commit();
    }

    public boolean isShowInUpdate() {
        // Reads the stored flag, not the field. loadSettings and saveCheckResult keep the two in
        // step.
        return preferences.getBoolean(KEY_SHOW_IN_UPDATE, false);
    }

    public String getLatestVersionName() {
        // The in-memory name, loaded by loadSettings or set by the last check. It is empty before
        // either.
        return lastNewestVersionName;
    }


    private void saveShowInUpdate(boolean showInUpdate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_IN_UPDATE, showInUpdate);
        editor.commit();
    }

    public boolean isShowInUpdateStored() {
        return preferences.getBoolean(KEY_SHOW_IN_UPDATE, false);
    }

    public void setShowInSetting(boolean showInSetting) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_IN_SETTING, showInSetting);
        editor.commit();
    }


    public boolean isShowInSetting() {
        return preferences.getBoolean(KEY_SHOW_IN_SETTING, false);
    }

    /**
     * Only the stored value changes. checkUpdate keeps using the old gapTime field until
     * loadSettings reloads it.
     */
    public void setGapTime(long gapTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_GAP_TIME, gapTime);
        editor.commit();
    }

    public long getGapTime() {
        return preferences.getLong(KEY_GAP_TIME, DEFAULT_GAP_MILLIS);
    }

    public void setUpdateCallback(UpdateCallback listener) {
        this.listener = listener;
    }

    /**
     * Receives events only for user-visible downloads. Silent downloads never call it.
     */
    public interface UpdateCallback {

        void onSuccess(Object data);

        void onFailed(HttpBaseFailedResult result);

        void onProgress(long total, long current);
    }
}
