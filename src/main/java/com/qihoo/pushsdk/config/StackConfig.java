/*
 * Holds timeouts, retry delays and request identity for the push stack as one process-wide
 * instance, created with defaults on first access. setInstance swaps in a copy of a given config.
 * The Parcelable methods let a config be written to and read from a Parcel; writeToParcel and
 * readConfig must keep the same field order.
 */
package com.qihoo.pushsdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 基础的推送通信配置信息
 */
public class StackConfig implements Parcelable {
    /**
     * The 15 * 1000 form gives 15000, matching the 15000L literals below.
     */
    private static final long DEFAULT_CONNECTING_TIME_OUT = 15 * 1000;
    private static final long DEFAULT_PONG_TIME_OUT = 15 * 1000;
    private static final long DEFAULT_BIND_ACK_TIME_OUT = 15000L;
    private static final long DEFAULT_UNBIND_ACK_TIME_OUT = 15000L;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, one day in milliseconds when compared with elapsedRealtime
     * in DispatchConfig.isExpired; the product stays within int range before it is widened to
     * long.
     */
    private static final long DEFAULT_DISPATCHER_CONFIG_TIME_OUT = 24 * 60 * 60
            * 1000;

    private static final String DEFAULT_PRODUCT_NAME = "zhuomian";
    private static final String DEFAULT_DISPATCHER_USER = "";

    /**
     * getConfigFromMemory clears a list only when the retry count exceeds this, so with 3 the
     * fourth disconnect without a reset triggers it.
     */
    private static final int DEFAULT_DISPATCHER_IP_MAX_RETRY = 3;

    /**
     * PushConfig.setNetworkType picks one of these three per entry as its heartbeat timeout.
     */
    private static final long DEFAULT_WIFI_REMOTE_CHECK_TIME_OUT = 60 * 1000;
    private static final long DEFAULT_WAP_REMOTE_CHECK_TIME_OUT = 30 * 1000;
    private static final long DEFAULT_OTHER_REMOTE_CHECK_TIME_OUT = 60 * 1000;

    /**
     * DispatchConfig.getNextRetryPending picks one of these three by retry count: below 2, exactly
     * 2, or above 2.
     */
    private static final long DEFAULT_FIRST_RETRY_PENDING_TIME = 2 * 1000;
    private static final long DEFAULT_SECOND_RETRY_PENDING_TIME = 10 * 1000;
    private static final long DEFAULT_MORE_RETRY_PENDING_TIME = 15 * 1000;

    private static final long DEFAULT_DISPATCHER_FAILED_NEXT_PENDING = 5 * 1000;

    /**
     * Lazily created, and replaced rather than changed in place by setInstance.
     */
    private static StackConfig instance = null;

    /**
     * Double-checked creation under the class lock, the same lock that setInstance holds.
     */
    public static StackConfig getInstance() {
        if (instance == null) {
            synchronized (StackConfig.class) {
                if (instance == null) {
                    instance = new StackConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Builds a new instance and copies each of the fifteen settings one by one, so later changes
     * to the argument don't reach the singleton. Objects already holding the old instance, such as
     * a ConfigDispatcher, keep using it. A null argument is ignored.
     */
    public static synchronized void setInstance(StackConfig config) {
        if (config != null) {
            instance = new StackConfig();
            instance.setConnectingTimeOut(config.getConnectingTimeOut());

            instance.setPongTimeOut(config.getPongTimeOut());

            instance.setBindAckTimeOut(config.getBindAckTimeOut());

            instance.setUnBindAckTimeOut(config.getUnBindAckTimeOut());

            instance.setDispatcherConfigTimeOut(config
                    .getDispatcherConfigTimeOut());

            instance.setProductName(config.getProductName());

            instance.setDispatcherUser(config.getDispatcherUser());
            instance.setDispatcherIpMaxRetry(config.getDispatcherIpMaxRetry());

            instance.setWifiRemoteCheckTimeOut(config
                    .getWifiRemoteCheckTimeOut());
            instance.setWapRemoteCheckTimeOut(config.getWapRemoteCheckTimeOut());
            instance.setOtherRemoteCheckTimeOut(config
                    .getOtherRemoteCheckTimeOut());
            instance.setFirstRetryPendingTime(config.getFirstRetryPendingTime());
            instance.setSecondRetryPendingTime(config
                    .getSecondRetryPendingTime());
            instance.setMoreRetryPendingTime(config.getMoreRetryPendingTime());
            instance.setDispatcherFailedNextPending(config.getDispatcherFailedNextPending());
        }
    }

    public long getDispatcherFailedNextPending() {
        return dispatcherFailedNextPending;
    }

    public void setDispatcherFailedNextPending(long dispatcherFailedNextPending) {
        this.dispatcherFailedNextPending = dispatcherFailedNextPending;
    }

    public long getMoreRetryPendingTime() {
        return moreRetryPendingTime;
    }

    public void setMoreRetryPendingTime(long moreRetryPendingTime) {
        this.moreRetryPendingTime = moreRetryPendingTime;
    }

    public long getFirstRetryPendingTime() {
        return firstRetryPendingTime;
    }

    public void setFirstRetryPendingTime(long firstRetryPendingTime) {
        this.firstRetryPendingTime = firstRetryPendingTime;
    }

    public long getSecondRetryPendingTime() {
        return secondRetryPendingTime;
    }

    public void setSecondRetryPendingTime(long secondRetryPendingTime) {
        this.secondRetryPendingTime = secondRetryPendingTime;
    }

    public long getOtherRemoteCheckTimeOut() {
        return otherRemoteCheckTimeOut;
    }

    public void setOtherRemoteCheckTimeOut(long otherRemoteCheckTimeOut) {
        this.otherRemoteCheckTimeOut = otherRemoteCheckTimeOut;
    }

    /**
     * Private, so instances come only from getInstance, setInstance and the Parcel creator. Field
     * initializers below still run before the body, so every new instance starts with the
     * defaults.
     */
    private StackConfig() {

    }

    /**
     * Each setting starts at its DEFAULT value; readConfig and setInstance overwrite all of them.
     */
    private long connectingTimeOut = DEFAULT_CONNECTING_TIME_OUT;
    private long pongTimeOut = DEFAULT_PONG_TIME_OUT;
    private long bindAckTimeOut = DEFAULT_BIND_ACK_TIME_OUT;
    private long unBindAckTimeOut = DEFAULT_UNBIND_ACK_TIME_OUT;
    private long dispatcherConfigTimeOut = DEFAULT_DISPATCHER_CONFIG_TIME_OUT;
    private String productName = DEFAULT_PRODUCT_NAME;
    private String dispatcherUser = DEFAULT_DISPATCHER_USER;
    private int dispatcherIpMaxRetry = DEFAULT_DISPATCHER_IP_MAX_RETRY;

    private long wifiRemoteCheckTimeOut = DEFAULT_WIFI_REMOTE_CHECK_TIME_OUT;
    private long wapRemoteCheckTimeOut = DEFAULT_WAP_REMOTE_CHECK_TIME_OUT;
    private long otherRemoteCheckTimeOut = DEFAULT_OTHER_REMOTE_CHECK_TIME_OUT;

    private long firstRetryPendingTime = DEFAULT_FIRST_RETRY_PENDING_TIME;
    private long secondRetryPendingTime = DEFAULT_SECOND_RETRY_PENDING_TIME;
    private long moreRetryPendingTime = DEFAULT_MORE_RETRY_PENDING_TIME;

    private long dispatcherFailedNextPending = DEFAULT_DISPATCHER_FAILED_NEXT_PENDING;

    public long getConnectingTimeOut() {
        return connectingTimeOut;
    }

    public void setConnectingTimeOut(long haderTimeOut) {
        this.connectingTimeOut = haderTimeOut;
    }

    public long getPongTimeOut() {
        return pongTimeOut;
    }

    public void setPongTimeOut(long pongTimeOut) {
        this.pongTimeOut = pongTimeOut;
    }

    public long getBindAckTimeOut() {
        return bindAckTimeOut;
    }

    public void setBindAckTimeOut(long bindAckTimeOut) {
        this.bindAckTimeOut = bindAckTimeOut;
    }

    public long getUnBindAckTimeOut() {
        return unBindAckTimeOut;
    }

    public void setUnBindAckTimeOut(long unBindAckTimeOut) {
        this.unBindAckTimeOut = unBindAckTimeOut;
    }

    /**
     * Compared with elapsed time in DispatchConfig.isExpired.
     */
    public long getDispatcherConfigTimeOut() {
        return dispatcherConfigTimeOut;
    }

    public void setDispatcherConfigTimeOut(long dispatcherConfigTimeOut) {
        this.dispatcherConfigTimeOut = dispatcherConfigTimeOut;
    }

    /**
     * loadPushConfigure sends this as both the product and source query parameters, and
     * dispatcherUser as the user parameter.
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Compared with DispatchConfig's retry count in ConfigDispatcher.getConfigFromMemory.
     */
    public int getDispatcherIpMaxRetry() {
        return dispatcherIpMaxRetry;
    }

    public void setDispatcherIpMaxRetry(int dispatcherIPMaxRetry) {
        this.dispatcherIpMaxRetry = dispatcherIPMaxRetry;

    }

    public long getWifiRemoteCheckTimeOut() {
        return wifiRemoteCheckTimeOut;
    }

    public void setWifiRemoteCheckTimeOut(long wifiRemoteCheckTimeOut) {
        this.wifiRemoteCheckTimeOut = wifiRemoteCheckTimeOut;
    }

    public long getWapRemoteCheckTimeOut() {
        return wapRemoteCheckTimeOut;
    }

    public void setWapRemoteCheckTimeOut(long wapRemoteCheckTimeOut) {
        this.wapRemoteCheckTimeOut = wapRemoteCheckTimeOut;
    }

    public String getDispatcherUser() {
        return dispatcherUser;
    }

    public void setDispatcherUser(String dispatcherUser) {
        this.dispatcherUser = dispatcherUser;
    }

    /**
     * Puts each setting on its own line, framed by begin and end marker lines after a leading
     * blank line, for logging.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        final String NEW_LINE = "\n";
        String connectionLogInfo = "connectingTimeOut:" + connectingTimeOut
                + NEW_LINE;
        String pongTimeOutLogInfo = "pongTimeOut:" + pongTimeOut + NEW_LINE;
        String bindAckTimeOutLogInfo = "bindAckTimeOut:" + bindAckTimeOut
                + NEW_LINE;
        String unBindAckTimeOutLogInfo = "unBindAckTimeOut:"
                + unBindAckTimeOut + NEW_LINE;

        String dispatcherConfignTimeOutLogInfo = "dispatcherConfigTimeOut:"
                + dispatcherConfigTimeOut + NEW_LINE;

        String productNameLogInfo = "productName:" + productName + NEW_LINE;
        String dispatcherUserLogInfo = "dispatcherUser:" + dispatcherUser
                + NEW_LINE;
        String dispatchrIPMaxRetryLogInfo = "dispatcherIPMaxRetry:" + dispatcherIpMaxRetry + NEW_LINE;

        String wifiRemoteCheckTimeOutLogInfo = "wifiRemoteCheckTimeOut:" + wifiRemoteCheckTimeOut + NEW_LINE;

        String wapRemoteCheckTimeOutLogInfo = "wapRemoteCheckTimeOut:" + wapRemoteCheckTimeOut + NEW_LINE;

        String otherRemoteCheckTimeOutLogInfo = "otherRemoteCheckTimeOut:" + otherRemoteCheckTimeOut + NEW_LINE;

        String firstRetryPendingTimeLogInfo = "firsttRetryPendingTime:" + firstRetryPendingTime + NEW_LINE;
        String secondRetryPendingTimeLogInfo = "secondRetryPendingTime:" + secondRetryPendingTime + NEW_LINE;
        String moreRetryPendingTimeLogInfo = "moreRetryPendingTime:" + moreRetryPendingTime + NEW_LINE;

        String mDispatcherFailedNextPendingLogInfo = "mDispatcherFailedNextPending:" + dispatcherFailedNextPending + NEW_LINE;

        builder.append(NEW_LINE).append("[====== Push StackConfig print begin ======]").append(NEW_LINE)
                .append(connectionLogInfo).append(pongTimeOutLogInfo)
                .append(bindAckTimeOutLogInfo).append(unBindAckTimeOutLogInfo)
                .append(dispatcherConfignTimeOutLogInfo)
                .append(productNameLogInfo).append(dispatcherUserLogInfo).append(dispatchrIPMaxRetryLogInfo)
                .append(wifiRemoteCheckTimeOutLogInfo)
                .append(wapRemoteCheckTimeOutLogInfo).append(otherRemoteCheckTimeOutLogInfo)
                .append(firstRetryPendingTimeLogInfo).append(secondRetryPendingTimeLogInfo).append(moreRetryPendingTimeLogInfo)
                .append(mDispatcherFailedNextPendingLogInfo)
                .append("[====== Push StackConfig print end ======]").append(NEW_LINE);

        return builder.toString();
    }

    /**
     * Rebuilds a StackConfig from a Parcel through readConfig; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<StackConfig> CREATOR = new Parcelable.Creator<StackConfig>() {
        public StackConfig createFromParcel(Parcel source) {
            return readConfig(source);
        }

        public StackConfig[] newArray(int size) {
            return newConfigArray(size);
        }

        // Reads fields in exactly the order writeToParcel writes them: five longs, two strings,
        // one int, then seven longs. Changing either side alone would shift every later value.
        public StackConfig readConfig(Parcel in) {
            StackConfig config = new StackConfig();
            config.connectingTimeOut = in.readLong();
            config.pongTimeOut = in.readLong();
            config.bindAckTimeOut = in.readLong();
            config.unBindAckTimeOut = in.readLong();
            config.dispatcherConfigTimeOut = in.readLong();
            config.productName = in.readString();
            config.dispatcherUser = in.readString();
            config.dispatcherIpMaxRetry = in.readInt();
            config.wifiRemoteCheckTimeOut = in.readLong();
            config.wapRemoteCheckTimeOut = in.readLong();
            config.otherRemoteCheckTimeOut = in.readLong();
            config.firstRetryPendingTime = in.readLong();
            config.secondRetryPendingTime = in.readLong();
            config.moreRetryPendingTime = in.readLong();
            config.dispatcherFailedNextPending = in.readLong();
            return config;
        }

        public StackConfig[] newConfigArray(int size) {
            return new StackConfig[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the Parcel layout that readConfig expects; a new field must go at
     * the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(connectingTimeOut);
        dest.writeLong(pongTimeOut);
        dest.writeLong(bindAckTimeOut);
        dest.writeLong(unBindAckTimeOut);
        dest.writeLong(dispatcherConfigTimeOut);
        dest.writeString(productName);
        dest.writeString(dispatcherUser);
        dest.writeInt(dispatcherIpMaxRetry);
        dest.writeLong(wifiRemoteCheckTimeOut);
        dest.writeLong(wapRemoteCheckTimeOut);
        dest.writeLong(otherRemoteCheckTimeOut);
        dest.writeLong(firstRetryPendingTime);
        dest.writeLong(secondRetryPendingTime);
        dest.writeLong(moreRetryPendingTime);
        dest.writeLong(dispatcherFailedNextPending);
    }

}
