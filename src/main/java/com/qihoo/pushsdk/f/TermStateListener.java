/*
 * Callbacks PushTermManager uses to request bind, rebind and unbind of an app, and to report
 * removed apps keyed by appId.
 */
package com.qihoo.pushsdk.f;

import java.util.Map;

/**
 * 应用状态观察者
 */
public abstract interface TermStateListener {
	public abstract void onTermsRemoved(
			Map<String, PushTerm> terms);

	public abstract void onTermRebind(
			PushTerm pushTerm);

	public abstract void onTermBind(PushTerm pushTerm);

	public abstract void onTermUnbind(
			PushTerm pushTerm);
}
