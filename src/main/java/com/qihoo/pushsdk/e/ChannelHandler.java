/*
 * Declares what a push channel implementation must provide: sending a packet with a timeout, a
 * timeout event and a send callback, plus paired notifications for open, close, error and timeout
 * and for their results. It also has a hook for the connected socket and a release of whatever the
 * handler holds.
 */
package com.qihoo.pushsdk.e;

import java.io.IOException;
import java.nio.channels.SocketChannel;

import com.qihoo.pushsdk.event.ResponseTimeoutEvent;
import com.qihoo.pushsdk.event.SendCallback;

/**
 * 推送通道处理者，完成数据包的接收,发送,错误的处理
 */
public abstract interface ChannelHandler<T> {

	/**
	 * 执行发送
	 */
	public abstract void sendPacket(
			T packet,
			long timeout,
			ResponseTimeoutEvent timeoutEvent,
			SendCallback sendCallback)
			throws IOException;

	public abstract void onOpen(T packet);

	public abstract void onOpenResult(T packet, boolean success);

	public abstract void onSocketConnected(
			SocketChannel socketChannel);

	public abstract void onClose(T packet);

	public abstract void onCloseResult(T packet,
			boolean success);

	public abstract void onError(T packet);

	public abstract void onErrorResult(T packet,  boolean success);

	public abstract void onTimeout(T packet);

	public abstract void onTimeoutResult(T packet,
			boolean success);

	public abstract void release();

}
