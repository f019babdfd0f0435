/*
 * Translates the login-result broadcast into listener calls: a cancel flag chooses between
 * onLoginCancelled and onLoginSucceeded, and the latter carries the gift-dialog flag, reward and
 * source read from the intent extras.
 */
package com.zaldeto.reader.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description: 登录后广播接收
 */
public class ReaderLoginReceiver extends BroadcastReceiver {
	
	/** 是否为取消登录 */
	public static final String LOGIN_CANCEL_FLAG="FLAG_READER_LOGIN_CANCEL";
	
	/** 登录结果回调 */
	private final ReaderLoginListener listener;

	public ReaderLoginReceiver(ReaderLoginListener listener) {
		super();
		this.listener=listener;
	}

	/**
	 * 登录结果回调接口
	 */
	public interface ReaderLoginListener {

		/**
		 * 登录成功
		 *
		 * @param  showNewUserGiftDialog 是否显示新手礼包
		 * @param reward 新手礼包金额
		 * @param from 登录来源
		 */
		void onLoginSucceeded(boolean showNewUserGiftDialog, int reward, int from);

		/**
		 * 取消登录
		 */
		void onLoginCancelled();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_READER_LOGIN is handled, so the filter used at registration has to include
		// that action.
		if("ACTION_READER_LOGIN".equals(intent.getAction())){
			boolean isCancel = intent.getBooleanExtra(LOGIN_CANCEL_FLAG, false);
			if(isCancel){
				listener.onLoginCancelled();
			}else{
				// Absent extras fall back to false, 0 and 0, so a success intent without them
				// reports no gift dialog, zero reward and source 0.
				boolean newUserGiftDialog = intent.getBooleanExtra("FLAG_SHOW_NEW_USER_GIFT_DIALOG", false);
				int reward = intent.getIntExtra("FLAG_REWARD", 0);
				int from = intent.getIntExtra("from", 0);
				listener.onLoginSucceeded(newUserGiftDialog, reward, from);
			}
		}
	}
	
}
