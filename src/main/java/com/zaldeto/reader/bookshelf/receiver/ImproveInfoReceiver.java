/*
 * Relays open and close requests for the improve-info prompt to a listener. The three static
 * factories each build a filter for one of the reader, personal-space or end-page actions, and
 * onReceive accepts any of those three, reading a boolean close flag to pick the callback.
 */
package com.zaldeto.reader.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 完善信息提示的打开、关闭广播接收器
 */
public class ImproveInfoReceiver extends BroadcastReceiver {

	/**
	 * Each filter holds a single action, so a receiver registered with one factory only gets that
	 * screen's broadcasts, even though onReceive accepts all three.
	 */
	public static IntentFilter createReaderFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(READER_ACTION);
		return filter;
	}

	public static IntentFilter createPersonalSpaceFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PERSONAL_SPACE_ACTION);
		return filter;
	}

	public static IntentFilter createEndPageFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ENDPAGE_ACTION);
		return filter;
	}

	public ImproveInfoReceiver(ImproveInfoListener listener) {
		super();
		this.listener=listener;
	}

	private final ImproveInfoListener listener;

	public static final String READER_ACTION="ACTION_READER";
	public static final String PERSONAL_SPACE_ACTION="ACTION_PERSONAL_SPACE";
	public static final String ENDPAGE_ACTION="ACTION_ENDPAGE";
	public static final String CLOSE_FLAG="FLAG_CLOSE_IMPROVE_INFO";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(READER_ACTION.equals(intent.getAction()) || PERSONAL_SPACE_ACTION.equals(intent.getAction()) || ENDPAGE_ACTION.equals(intent.getAction())){
			// A missing CLOSE_FLAG extra defaults to false, so an intent without it opens the
			// prompt rather than closing it.
			boolean closeInfo=intent.getBooleanExtra(CLOSE_FLAG, false);
			if(closeInfo){
				listener.onImproveInfoClosed();
			}else{
				listener.onImproveInfoOpened();
			}
		}
	}

	public interface ImproveInfoListener{
		public void onImproveInfoOpened();
		public void onImproveInfoClosed();
	}
}
