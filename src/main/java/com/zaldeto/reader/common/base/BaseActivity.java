/*
 * Base for screens without a toolbar: it inflates the subclass layout, tints the status bar and
 * ties each activity to app-wide concerns through its lifecycle. A NightTimerReceiver registered
 * in onCreate and unregistered in onDestroy calls onNightModeChanged, and onStart, onStop and that
 * callback switch night or day mode only while the app is in the foreground. Pauses are reported
 * to PageTracker and statistics are flushed, and permission results go to a callback set with
 * setPermissionCallback.
 */
package com.zaldeto.reader.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.zaldeto.baselib.activity.SuperActivity;
import com.zaldeto.baselib.utils.AppUtils;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.manager.config.ConfigManager;
import com.zaldeto.reader.common.manager.statistics.StatisticsManager;
import com.zaldeto.reader.common.helper.AppExitHelper;
import com.zaldeto.reader.common.helper.NightModeHelper;
import com.zaldeto.reader.common.helper.PageTracker;
import com.zaldeto.reader.me.receiver.NightTimerReceiver;

import qiu.niorgai.StatusBarCompat;

/**
 * 非Toolbar的activity基类,如果要使用Toolbar请继承 {@link BaseToolbarActivity}
 */
public abstract class BaseActivity extends SuperActivity implements NightTimerReceiver.NightModeListener {
    private NightTimerReceiver nightTimerReceiver;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set right after super.onCreate, so subclasses that call findViewById
        // after their own super.onCreate find their views.
        setContentView(getLayoutId());

        if (useStatusBarColor()) {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.global_theme_red));
        }

        nightTimerReceiver = new NightTimerReceiver(this);
        registerReceiver(nightTimerReceiver, NightTimerReceiver.getIntentFilter());
    }

    /**
     * 是否设置状态栏颜色
     *
     * @return 是否使用
     */
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A subclass that returns a non-empty getPageName is reported as a named page end; the
        // default empty name falls back to trackPause.
        if (TextUtils.isEmpty(getPageName())) {
            PageTracker.trackPause(this);
        } else {
            PageTracker.trackPageEnd(this, getPageName());
        }

        StatisticsManager.getInstance().flush();
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped because Android throws when the receiver is not registered; the
        // error is ignored so that super.onDestroy still runs.
        try {
            unregisterReceiver(nightTimerReceiver);
        } catch (Exception e) {
            //ignored
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results reach only the callback set last; with none set they are dropped, and the
        // superclass handler is not called.
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private PermissionUtils.PermissionCallback permissionCallback;

    public void setPermissionCallback(PermissionUtils.PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    protected String getPageName() {
        return "";
    }

    protected void hideViews(View... views) {
        // Null entries are skipped, and a null or empty array does nothing.
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void showViews(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // Night mode is applied before super.onStart, and only while the app is in the foreground
        // and the stored config is night.
        if (AppUtils.isAppOnForeground(ZaldeToApplication.getInstance())) {
            if (ConfigManager.getInstance().getReadConfig().isNight()){
                NightModeHelper.applyNightMode();
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked after super.onStop, so night mode is detached only when the app is no longer in
        // the foreground.
        if (!AppUtils.isAppOnForeground(ZaldeToApplication.getInstance())) {
            NightModeHelper.detachNightMode();
        }
    }

    @Override
    public void onNightModeChanged() {
        // In the foreground, night applies night mode and day applies day mode; in the background
        // nothing changes, and onStart applies night mode again on return.
        if (AppUtils.isAppOnForeground(ZaldeToApplication.getInstance())
                && ConfigManager.getInstance().getReadConfig().isNight()) {
            NightModeHelper.applyNightMode();
        }
        else if (AppUtils.isAppOnForeground(ZaldeToApplication.getInstance()))
        {
            NightModeHelper.applyDayMode();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppExitHelper.handleBack();
    }
}
