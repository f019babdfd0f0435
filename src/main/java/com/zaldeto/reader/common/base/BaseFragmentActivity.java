/*
 * Base activity for the app's screens that ties each screen's lifecycle to shared app services.
 * onCreate sets the subclass layout, pushes the activity onto ActivityStack, tints the status bar,
 * registers a NightTimerReceiver and, when isMessageEnabled allows it, inflates a message overlay.
 * onResume and onPause pair up statistics reporting, overlay attach and detach, and the chat
 * manager's background flag. onStart, onStop and the timer callback show, dismiss or fade the
 * night overlay depending on whether the app is in the foreground. Subclasses tailor this
 * behaviour through getLayoutResId, useStatusBarColor, isMessageEnabled and getPageName.
 */
package com.zaldeto.reader.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeto.baselib.activity.SuperFragmentActivity;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.AppLauncher;
import com.zaldeto.reader.common.helper.OverlayHelper;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.RegisterDeviceManager;
import com.zaldeto.reader.me.helper.VoicePlayer;
import com.zaldeto.reader.me.receiver.NightTimerReceiver;
import com.zaldeto.reader.message.chat.MessageOverlayManager;
import com.talsanor.im.manager.ChatManager;
import qiu.niorgai.StatusBarCompat;

public abstract class BaseFragmentActivity extends SuperFragmentActivity implements NightTimerReceiver.OnNightTimerListener {

	//==============================================================================================
	// Fields

	/**
	 * 对应的permission回调
	 */
	private PermissionUtils.PermissionCallback permissionCallback;
	/**
	 * Created in onCreate with this activity as its listener, so its timer events arrive in
	 * onNightTimer; it is unregistered in onDestroy.
	 */
	private NightTimerReceiver nightTimerReceiver;
	/**
	 * Handle returned by inflateOverlay, set only in onCreate when isMessageEnabled is true; it is
	 * passed back to attach, detach and removeOverlay.
	 */
	private MessageOverlayManager.OverlayViews messageRegistration = null;

	//==============================================================================================
	// Lifecycle

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set before a subclass's own onCreate code runs after super, so
		// lookups such as the toolbar subclass's findViewById for R.id.topView can find their
		// views.
		setContentView(getLayoutResId());
		ActivityStack.getInstance().push(this);
		if (useStatusBarColor()) // 当前界面支持默认的状态栏颜色
			StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.global_theme_red));
		nightTimerReceiver = new NightTimerReceiver(this);
		registerReceiver(nightTimerReceiver, NightTimerReceiver.createIntentFilter());
        if (isMessageEnabled())
		    messageRegistration = MessageOverlayManager.getInstance().inflateOverlay(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatReporter.reportResume(this);
        if (isMessageEnabled())
		    MessageOverlayManager.getInstance().attach(this, messageRegistration);
		// Marks chat as in the foreground; onPause sets the flag back to true.
		ChatManager.getInstance().setInBackground(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An empty page name, which is the default, reports a plain pause; subclasses that name
		// their page report that name as an event.
		if (TextUtils.isEmpty(getPageName())) StatReporter.reportPause(this);
		else StatReporter.reportPause(this, getPageName());
		// Pause work runs on every screen change: retry device registration, hide the overlay,
		// stop voice playback, then flag the chat as backgrounded before checking whether it needs
		// to reconnect.
		RegisterDeviceManager.getInstance().retryRegisterIfNeeded();
        if (isMessageEnabled()) MessageOverlayManager.getInstance().detach(messageRegistration);
		VoicePlayer.getInstance().stop();
		ChatManager.getInstance().setInBackground(true); // true代表离开界面
		ChatManager.getInstance().reconnectIfPausedTooLong();
	}

	protected String getPageName() {
		return "";
	}

	@Override
	protected void onDestroy() {
		// Exceptions from popping the stack or unregistering the receiver are swallowed, so
		// super.onDestroy and the voice player release still run.
		try {
			ActivityStack.getInstance().pop(this);
			unregisterReceiver(nightTimerReceiver);
		} catch (Exception ignore) {
		}
		super.onDestroy();
		VoicePlayer.getInstance().release();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only one callback is held, and a later setPermissionCallback replaces it; with none set,
		// the results are dropped.
		if (permissionCallback != null) {
			permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override protected void onStart() {
		// The overlay is shown before super.onStart, and only while the app is foreground and the
		// reading config is in night mode.
		if (ViewUtils.isAppForeground(ZaldeToApplication.getApplication()) && UserDataStore.getInstance().getReadConfig().isNight()) {
			OverlayHelper.showOverlay();
		}
        super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The overlay is dismissed only when the whole app has left the foreground, so moving
		// between the app's own activities keeps it.
		if (!ViewUtils.isAppForeground(ZaldeToApplication.getApplication())) {
			OverlayHelper.dismissOverlay();
		}
	}

	/**
	 * With the app in the foreground, night mode on shows the overlay and night mode off fades it
	 * out; in the background nothing happens.
	 */
	@Override public void onNightTimer() {
		if (ViewUtils.isAppForeground(ZaldeToApplication.getApplication()) && UserDataStore.getInstance().getReadConfig().isNight()) {
			OverlayHelper.showOverlay();
		} else if (ViewUtils.isAppForeground(ZaldeToApplication.getApplication())) {
			OverlayHelper.fadeOutOverlay();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the app is sent back to the splash screen; the message
		// overlay is removed afterwards.
		AppLauncher.restartToSplash();
        if (isMessageEnabled()) MessageOverlayManager.getInstance().removeOverlay(this, messageRegistration);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_UP restarts the overlay's auto-hide timer; every event is still passed to
		// super unchanged.
		switch (ev.getAction()) { // 触摸事件
			case MotionEvent.ACTION_UP:
                if (isMessageEnabled()) MessageOverlayManager.getInstance().scheduleAutoHide();
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	//==============================================================================================
	// Public

	/**
	 * 设置permission的回调
	 */
	public void setPermissionCallback(PermissionUtils.PermissionCallback permissionCallback) {
		this.permissionCallback = permissionCallback;
	}

	//==============================================================================================
	// Overridable

	/**
	 * 是否使用自定义的状态栏颜色，默认使用
	 */
	protected boolean useStatusBarColor() {
		return true;
	}

	/**
	 * 是否加上消息监听（默认关闭）
	 */
	protected boolean isMessageEnabled() { return false; }

	//==============================================================================================
	// Protected

	protected abstract int getLayoutResId();

	/**
	 * 隐藏对应的view
	 */
	protected void hideViews(View... views) {
		// A null or empty array does nothing, and null entries are skipped, so callers can pass
		// optional views.
		if (views != null && views.length > 0) { // 确保有view传入
			for (View view : views) {
				if (view != null) view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示对应view
	 */
	protected void showViews(View... views) {
		if (views != null && views.length > 0) { // 确保有view传入方法
			for (View view : views) {
				if (view != null) view.setVisibility(View.VISIBLE);
			}
		}
	}

}
