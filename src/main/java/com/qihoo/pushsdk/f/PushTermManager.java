/*
 * Keeps a process-wide registry of push apps keyed by appId and turns connection events into bind
 * requests for a TermStateListener. On connect it schedules itself to run every 60 s after a 30 s
 * delay, and asks the listener to bind each term not already bound or binding. On disconnect it
 * cancels that task and marks all terms unbound without sending anything. A bind result either
 * marks a term bound or drops it, re-adding it under its previous register id when a rebind was
 * requested. Each periodic run queues terms whose service check fails and hands that queue to the
 * listener. The listener must be set before events arrive, or bind requests are skipped.
 */
package com.qihoo.pushsdk.f;

import android.content.Context;

import com.qihoo.pushsdk.c.PushMessage2;
import com.qihoo.pushsdk.g.AndroidUtils;
import com.qihoo.pushsdk.g.LogUtils;
import com.qihoo.pushsdk.g.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 推送应用管理器，提供对应用绑定，解绑，查找等操作
 */
public class PushTermManager implements Runnable {
	private static final String TAG = "PushTermMananger";
	/**
	 * 检查时间间隔
	 */
	private static final long CHECK_INTERVAL_MS = 60000L;
	/**
	 * 是否启用
	 */
	private static final boolean ENABLED = true;
	/**
	 * 应用Map
	 */
	private static final Map<String, PushTerm> termMap = new HashMap<String, PushTerm>();//临时绑定容器
	/**
	 * Entries are added only by checkService; the map object itself is passed to the listener on
	 * every run.
	 */
	private static final Map<String, PushTerm> pendingRemoveMap = new HashMap<String, PushTerm>();//待移除应用
	/**
	 * 应用状态观察者
	 */
	private TermStateListener termChangeListener;
	private static PushTermManager instance;
	/**
	 * 计划任务
	 */
	private ScheduledFuture<?> checkTask;
	/**
	 * 计划执行器
	 */
	private final ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor();
	private Context context;

	private PushTermManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取推送应用管理，单例
	 */
	public static PushTermManager getInstance(Context context) {
		// Double-checked creation: the context from the first call is kept and contexts passed
		// later are ignored.
		if(instance == null){
			synchronized (PushTermManager.class) {
				if(instance == null){
					instance = new PushTermManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 连接成功时调用
	 */
	public void onConnected() {
		if (ENABLED) {
			LogUtils.d(TAG, "onConnected start timeHandle");
			// The first run comes 30 s after connect, then one every CHECK_INTERVAL_MS (60 s); the
			// handle is kept so stopCheckTerms can cancel it.
			this.checkTask = this.scheduler.scheduleAtFixedRate(this,
					30000L,// initialDelay
					CHECK_INTERVAL_MS,// period
					TimeUnit.MILLISECONDS);
		}
		bindAll();
	}

	/**
	 * 连接中断时调用
	 */
	public void onDisconnected() {
		LogUtils.d(TAG, "onDisconnected stopCheckTerms");
		stopCheckTerms();
		// Passing false only resets each term to STATE_UNBOUND and sends no unbind, so the next
		// bindAll on reconnect requests a bind for every term.
		unBindAll(false);
	}

	/**
	 * 绑定所有应用
	 */
	private void bindAll() {
		LogUtils.d(TAG, "bindAll Term count:" + termMap.size());
		for (Entry<String, PushTerm> entry : termMap.entrySet()) {
			if (termChangeListener != null) {
				int status = entry.getValue().getStatus();//应用状态
				LogUtils.d(TAG, "bindAll PushTerm status:" + status);
				// Terms in STATE_UNBOUND, STATE_BIND_FAILED or STATE_UNBINDING get a bind request;
				// bound and binding terms are skipped.
				if (status != PushTerm.STATE_BOUND
						&& status != PushTerm.STATE_BINDING) {
					termChangeListener.onTermBind(entry.getValue());
				} else {
					LogUtils.d(TAG,
							"pushTerm is binded or binding,no need bind again");
				}
			}
		}

	}

	/**
	 * 取消绑定所有应用
	 * @param isSendUnbind 是否发送
	 */
	private void unBindAll(boolean isSendUnbind) {
		LogUtils.d(TAG, String.format("unBindAll isSendUnbind:%b", isSendUnbind));
		for (Entry<String, PushTerm> entry : termMap.entrySet()) {
			// When true, the listener is asked to unbind each term and the statuses are left as
			// they are; when false, only the local statuses change.
			if (isSendUnbind) {//发送
				if (termChangeListener != null) {
					termChangeListener.onTermUnbind(entry.getValue());
				}
			} else {//设置状态
				entry.getValue().setStatus(PushTerm.STATE_UNBOUND);
			}
		}
	}

	/**
	 * 停止检查应用
	 */
	public void stopCheckTerms() {
		LogUtils.d(TAG, "stopCheckTerms");
		if (this.checkTask != null) {
			// cancel(true) interrupts a run in progress; run checks the interrupt flag only at its
			// start.
			this.checkTask.cancel(true);
			this.checkTask = null;
		}
	}

	/**
	 * 添加应用
	 */
	public void addPushTerm(PushTerm pushTerm) {
		synchronized (termMap) {//线程同步
			// Duplicates by appId are ignored: the first term stays, and no second bind is
			// requested.
			if (!termMap.containsKey(pushTerm.getAppId())) {
				LogUtils.d(TAG, String.format(
						"addPushTerm appId%s,packageName:%s,registerId:%s",
						pushTerm.getAppId(), pushTerm.getPackageName(),
						pushTerm.getRegisterId()));
				termMap.put(pushTerm.getAppId(),pushTerm);
				//通知观察者绑定应用
				if (this.termChangeListener != null) {
					this.termChangeListener
							.onTermBind(pushTerm);
				}
			} else {
				LogUtils.d(TAG, String.format(
						"mPushTermMap.containsKey appId:%s,packageName:%s",
						pushTerm.getAppId(), pushTerm.getPackageName()));
			}
		}
	}
	/**
	 * 重新绑定应用
	 */
	public void rebindPushTerm(PushTerm pushTerm) {
		if (this.termChangeListener != null) {
			this.termChangeListener.onTermRebind(pushTerm);
		} else {
			LogUtils.d(TAG, "reBindPushTerm onTermsStateChange != null");
		}
	}
	
	/**
	 * 通过appid获取应用
	 */
	public final PushTerm getPushTerm(String appId) {
		synchronized (termMap) {
			return termMap.get(appId);
		}
	}

	/**
	 * 删除应用
	 */
	public void removePushTerm(PushTerm pushTerm) {
		// The listener is told before the term leaves termMap; the one-entry map is keyed by
		// appId.
		if (this.termChangeListener != null) {
			Map<String, PushTerm> removedTerms = new HashMap<String, PushTerm>();
			removedTerms.put(pushTerm.getAppId(), pushTerm);
			this.termChangeListener.onTermsRemoved(removedTerms);
		}
		synchronized (termMap) {
			termMap.remove(pushTerm.getAppId());
		}
	}

	/**
	 * 当应用绑定接收结果时调用
	 */
	public void onBindResult(String appId, boolean success) {
		synchronized (termMap) {
			PushTerm localPushTerm = termMap.get(appId);//获取绑定的应用
			if (localPushTerm != null) {
				if (success) {
					LogUtils.d(TAG, String.format("appId:%s,registerId:%s is bind success !!!", appId,
									localPushTerm.getRegisterId()));
					// A success sets bind to true, status to STATE_BOUND and bindTime to now.
					localPushTerm.setBind(success);
					localPushTerm.setStatus(PushTerm.STATE_BOUND);
					localPushTerm.setBindTime(System.currentTimeMillis());
				} else {
					LogUtils.d(TAG, "remove the appid:" + appId);
					// On failure the term is dropped first, which is what lets addPushTerm accept
					// it again below.
					termMap.remove(appId);//移除绑定的应用
					if (localPushTerm.isRebind()) {//重新绑定
						if (this.termChangeListener != null) {
							String lastRegisterId = localPushTerm.getLastRegisterId();
							// The term is re-added only when a listener exists and the previous
							// register id is non-empty. For example, registerId "new" with
							// lastRegisterId "old" becomes registerId "old", and onTermBind is
							// requested again.
							if (!StringUtils.isEmpty(lastRegisterId)) {
								localPushTerm.setRegisterId(lastRegisterId);
								LogUtils.d(TAG,
										String.format(
												"need bind again term.registerId:%s",
												localPushTerm.getRegisterId()));
								// addPushTerm takes the termMap lock again; Java monitors are
								// reentrant, so this thread already holding it does not block.
								this.addPushTerm(localPushTerm);
							}
						}
						// Cleared whether or not the term was re-added, so a second failure
						// removes it for good.
						localPushTerm.setRebind(false);
					}
				}
			}
		}
	}
	
	/**
	 * 处理绑定结果消息
	 */
	public void onBindMessage(PushMessage2 pushMessage, boolean success) {
		String appId = pushMessage.getString("");
		String result = pushMessage.getString("");
		LogUtils.d(TAG, String.format("updateBindState appId:%s,result:%s", appId, result));
		// Nothing is forwarded unless both values read from the message are non-empty.
		if (!StringUtils.isEmpty(result)
				&& !StringUtils.isEmpty(appId)) {
			// Only a result of "0" is forwarded; the caller's success flag, not the result, then
			// decides whether the term becomes bound or is dropped.
			if (result.equals("0")) {
				LogUtils.d(TAG, String.format("mTermManager.updateBindState(%s,true);", appId));
				onBindResult(appId, success);
			}
		}
	}

	/**
	 * 设置应用状态观察者
	 */
	public void setTermChangeListener(TermStateListener termChangeListener) {
		// A null listener is rejected with a RuntimeException instead of clearing the current one.
		if (termChangeListener == null) {
			LogUtils.e(TAG, "setTermChangeListener termChangeListener is null");
			throw new RuntimeException(
					"[************ onTermsStateChange is null !!! ************]");
		} else {
			this.termChangeListener = termChangeListener;
		}
	}

	/**
	 * 检查所有应用
	 */
	private void checkService() {
		LogUtils.d(TAG, "checkService");
		synchronized (termMap) {
			for (Entry<String, PushTerm> entry : termMap.entrySet()) {
				// Each term whose service check returns false is queued in pendingRemoveMap;
				// termMap itself is not changed here.
				if (!AndroidUtils.isServiceRunning(
						this.context,"", entry.getValue()
								.getPackageName())) {//服务没有运行
					LogUtils.d(TAG, String.format("term appId:%s will be removed,after the unbind", entry.getValue().getAppId()));
					PushTerm term = entry.getValue();
					pendingRemoveMap.put(term.getAppId(), term);
				}
			}
		}
	}

	
	@Override
	public void run() {
		try {
			// Returns early when cancel(true) has interrupted the scheduler thread before this run
			// starts.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			checkService();
			if (this.termChangeListener != null) {
				// The listener runs while pendingRemoveMap's monitor is held.
				synchronized (pendingRemoveMap) {
					this.termChangeListener.onTermsRemoved(pendingRemoveMap);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage(),e);
		}
	}
}
