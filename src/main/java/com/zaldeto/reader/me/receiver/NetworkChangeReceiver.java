package com.zaldeto.reader.me.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.me.callback.TwoStepCallback;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private TwoStepCallback listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Connectivity is checked through the application context. When connected,
		// onNetworkAvailable runs. When disconnected, onNetworkUnavailable runs. Nothing happens
		// without a listener.
		boolean networkAvailable = NetworkUtils.isNetworkAvailable(ZaldeToApplication.getInstance());
		if (!networkAvailable) {
			if (listener != null) {
				listener.onNetworkUnavailable();
			}
		} else if (listener != null) {
			listener.onNetworkAvailable();
		}
	}

	public void setListener(TwoStepCallback listener) {
		this.listener = listener;
	}
}
