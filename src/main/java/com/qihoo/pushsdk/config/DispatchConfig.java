/*
 * Holds the cached server list for one network key, together with a retry count and the time the
 * list was last refreshed. ConfigDispatcher keeps one per key, reads and clears the public list
 * directly, and uses isExpired and the retry count to decide when the list is dropped.
 */
package com.qihoo.pushsdk.config;

import android.os.SystemClock;

import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DispatchConfig {
    private static final String TAG = "DispatchConfig";
    private String networkType;
    private String wifiKey;
    /**
     * Public and replaced wholesale by setConfigList; ConfigDispatcher indexes and clears it
     * directly.
     */
    public List<PushConfig> pushConfigList;
    private int retryCount = 0;
    /**
     * Starts at 0, so an entry never stamped counts as expired once the device has been up longer
     * than the timeout.
     */
    private long lastUpdateTime = 0;

    public DispatchConfig() {
        pushConfigList = new ArrayList<PushConfig>();
    }

    public synchronized void addConfig(PushConfig config) {
        pushConfigList.add(config);
    }

    public synchronized void removeConfig(PushConfig config) {
        pushConfigList.remove(config);
    }

    /**
     * Keeps the caller's list object itself, not a copy.
     */
    public synchronized void setConfigList(List<PushConfig> list) {
        pushConfigList = list;
    }

    public synchronized boolean isConfigEmpty() {
        return (pushConfigList == null || pushConfigList.isEmpty());
    }

    /**
     * Returns null for an empty list or for an index at or past the end.
     */
    public synchronized PushConfig getConfigAt(int index) {

        if (!isConfigEmpty() && index < pushConfigList.size()) {
            PushConfig config = pushConfigList.get(index);
            return config;
        }
        return null;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Chooses the delay by retry count: counts below 2 use the first delay (2000 ms by default),
     * exactly 2 uses the second (10000 ms), and above 2 the third (15000 ms).
     */
    public synchronized long getNextRetryPending() {
        LogUtils.debug(TAG, "getNextRetryPending");
        long nextRetryPending = StackConfig.getInstance()
                .getFirstRetryPendingTime();
        if (retryCount == 2) {
            nextRetryPending = StackConfig.getInstance()
                    .getSecondRetryPendingTime();
        } else if (retryCount > 2) {
            nextRetryPending = StackConfig.getInstance()
                    .getMoreRetryPendingTime();
        }
        return nextRetryPending;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Compares elapsed time since the last refresh with the configured timeout, 86,400,000 ms by
     * default. An expired list is also cleared here, so the call changes state.
     */
    public boolean isExpired() {
        boolean isExpired = false;
        long expired = SystemClock.elapsedRealtime() - lastUpdateTime;
        if (expired > StackConfig.getInstance().getDispatcherConfigTimeOut()) {
            LogUtils.debug(TAG, "isExpries is true,and clear the pushconfig list");
            isExpired = true;
            pushConfigList.clear();
        } else {
            isExpired = false;
        }
        return isExpired;
    }

    /**
     * Uses the same "wifi:key" format as PushConfig.getDispatcherKey.
     */
    public String getDispatchKey() {
        String dispatchKey = networkType;
        if (networkType.equals("wifi") && !StringUtils.isEmpty(wifiKey)) {
            dispatchKey += ":" + wifiKey;
        }

        return dispatchKey;
    }

    public void setWifiKey(String wifiKey) {
        this.wifiKey = wifiKey;
    }

}
