/*
 * Forwards every broadcast it gets, with its context and intent, to the one listener set through
 * setListener, and drops broadcasts until one is set. It checks no action itself, so the
 * registration filter decides what arrives.
 */
package com.zaldeto.reader.me.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcast extends BroadcastReceiver {

	private OnReceiveListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null){
			listener.onBroadcastReceived(context, intent);
		}
	}

	public void setListener(OnReceiveListener listener) {
		this.listener = listener;
	}

	public interface OnReceiveListener {
		void onBroadcastReceived(Context context, Intent intent);
	}

}
