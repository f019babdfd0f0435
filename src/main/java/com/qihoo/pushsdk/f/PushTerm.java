/*
 * Holds one app's push registration record: its id, package, current and previous register ids,
 * bind flags, bind and activity times, token and the Messenger used to reach it. Callers move the
 * status through the STATE_ constants. The class enforces no transitions, and nothing here keeps
 * bind, status and rebind consistent with each other.
 */
package com.qihoo.pushsdk.f;

import android.os.Messenger;

/**
 * 推送应用
 */
public class PushTerm {
	/**
	 * 应用状态：未绑定
	 */
	public static final int STATE_UNBOUND = 0;
	/**
	 * 应用状态：正在绑定
	 */
	public static final int STATE_BINDING = 1;
	/**
	 * 应用状态：绑定失败
	 */
	public static final int STATE_BIND_FAILED = 2;
	/**
	 * 应用状态：已绑定
	 */
	public static final int STATE_BOUND = 3;
	/**
	 * 应用状态：解绑中
	 */
	public static final int STATE_UNBINDING = 4;

	/**
	 * 应用id
	 */
	private String appId;
	/**
	 * 应用包名
	 */
	private String packageName;
	/**
	 * 推送绑定id
	 */
	private String registerId;
	/**
	 * 上次推送绑定id
	 */
	private String lastRegisterId;
	/**
	 * 绑定状态
	 */
	private boolean bind = false;
	/**
	 * 是否需要重新绑定
	 */
	private boolean rebind = false;
	/**
	 * 绑定成功时间
	 */
	private long bindTime = 0L;
	/**
	 * 上次活跃时间
	 */
	private long lastActiveTime = 0L;
	/**
	 * 应用状态
	 */
	private int status = STATE_UNBOUND;// 0 未绑定,1正在绑定,2绑定失败,3已经绑定,4解绑中

	/**
	 * pushToken
	 */
	private String pushToken;
	/**
	 * 应用messenger
	 */
	private Messenger messenger;

	public PushTerm() {

	}

	

	/**
	 * Status starts at STATE_UNBOUND and bind and rebind start false; messenger may be null.
	 */
	public PushTerm(String appId, String packageName,
			String registerId, Messenger messenger) {
		this.appId = appId;
		this.packageName = packageName;
		this.registerId = registerId;
		this.messenger = messenger;
	}

	/**
	 * Delegates with a null messenger, so getMessenger returns null for terms built this way.
	 */
	public PushTerm(String appId, String packageName,
			String registerId) {
		this(appId, packageName, registerId, null);
	}

	public void setAppId(String appid) {
		this.appId = appid;
	}

	public String getAppId() {
		return this.appId;
	}



	public String getPackageName() {
		return this.packageName;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	/**
	 * PushTermManager sets this to true on a successful bind result; it is kept separately from
	 * status.
	 */
	public boolean isBind() {
		return this.bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public boolean isRebind() {
		return this.rebind;
	}


	public String getLastRegisterId() {
		return this.lastRegisterId;
	}

	/**
	 * When a rebind fails, PushTermManager copies this value back into registerId and re-adds the
	 * term, but only if the value is non-empty.
	 */
	public void setLastRegisterId(String lastRegisterId) {
		this.lastRegisterId = lastRegisterId;
	}

	public String getRegisterId() {
		return this.registerId;
	}

	public long getBindTime() {
		return this.bindTime;
	}

	public void setBindTime(long bindTime) {
		this.bindTime = bindTime;
	}

	public long getLastActiveTime() {
		return this.lastActiveTime;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	

	

	public Messenger getMessenger() {
		return this.messenger;
	}

	
	/**
	 * PushTermManager clears this after handling a failed bind, so a rebind request covers one
	 * failure.
	 */
	public void setRebind(boolean reBind) {
		this.rebind = reBind;
	}

	
	/**
	 * Omits token, messenger, status and times; for example: [
	 * packageName:a,appId:b,registerId:c,isBind:false, rebind:false ].
	 */
	@Override
	public String toString() {
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("[ ")
				.append("packageName:" + this.packageName)
				.append(",appId:" + this.appId)
				.append(",registerId:" + this.registerId)
				.append(",isBind:" + this.bind)
				.append(", rebind:" + this.rebind).append(" ]");
		return localStringBuffer.toString();
	}
}
