/*
 * One server entry, an address and port, tagged with the network it came from. The network type
 * also fixes its heartbeat timeout and, together with the wifi key, rebuilds the cache key
 * ConfigDispatcher uses to find its DispatchConfig.
 */
package com.qihoo.pushsdk.config;

import com.qihoo.pushsdk.utils.StringUtils;

public class PushConfig {
    /**
     * Set only through setNetworkType; stays 0 if that is never called with a non-empty type.
     */
    private long heartBeatTimeOut;

    private String serverIp;

    private int serverPort;

    private String networkType;

    private String wifiKey;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getNetworkType() {
        return networkType;
    }

    /**
     * Empty input is ignored and leaves both fields unchanged. The timeout is copied from
     * StackConfig at call time, so later StackConfig changes don't reach an existing entry; "wifi"
     * takes the Wi-Fi timeout, 60000 ms by default.
     */
    public void setNetworkType(String networkType) {
        if (!StringUtils.isEmpty(networkType)) {
            this.networkType = networkType;

            if (networkType.equals("wifi")) {
                setHeartBeatTimeOut(StackConfig.getInstance()
                        .getWifiRemoteCheckTimeOut());
            } else if (networkType.equals("")) {
                setHeartBeatTimeOut(StackConfig.getInstance()
                        .getWapRemoteCheckTimeOut());
            } else {
                setHeartBeatTimeOut(StackConfig.getInstance()
                        .getOtherRemoteCheckTimeOut());
            }
        }
    }

    public long getHeartBeatTimeOut() {
        return heartBeatTimeOut;
    }

    private void setHeartBeatTimeOut(long heartBeatTimeOut) {
        this.heartBeatTimeOut = heartBeatTimeOut;
    }

    public String getWifiKey() {
        return wifiKey;
    }

    public void setWifiKey(String wifiKey) {
        this.wifiKey = wifiKey;
    }

    /**
     * Appends ':' and the wifi key only for type "wifi" with a non-empty key. It must match
     * ConfigDispatcher.getDispatcherKey for onConnected and onDisconnected to find the entry.
     */
    public String getDispatcherKey() {
        String dispatcherKey = networkType;

        if (networkType.equals("wifi") && !StringUtils.isEmpty(wifiKey)) {
            dispatcherKey += ":" + wifiKey;
        }

        return dispatcherKey;
    }

    @Override
    public String toString() {
        String formatString = String.format(
                "networkType:%s,serverIp:%s,serverPort:%d,HeartBeatTimeOut:%d",
                networkType, serverIp, serverPort, heartBeatTimeOut);

        String pushConfigInfo = "[PushConfig " + formatString + "]";
        return pushConfigInfo;
    }
}
