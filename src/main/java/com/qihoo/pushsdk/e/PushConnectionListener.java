/*
 * Observer for the push connection: told when it opens and closes, and given each incoming message
 * to handle.
 */
package com.qihoo.pushsdk.e;

import com.qihoo.pushsdk.c.PushMessage2;

/**
 * 推送长连接状态观察者
 */
public abstract interface PushConnectionListener {
	public static final int VERSION = 1;
	
	/**
	 * 推送长连接成功
	 */
	public void onConnected();

	public boolean handleMessage(PushMessage2 message);

	public void onDisconnected();
}
