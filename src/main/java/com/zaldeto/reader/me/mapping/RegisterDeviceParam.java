/*
 * Request parameters for registering a device with its push token and hardware details. osType
 * starts at the Android value 0.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RegisterDeviceParam extends HttpBaseParam {
    public static final int OSTYPE_ANDROID = 0;

    public String pushToken;

    public int osType = OSTYPE_ANDROID;
    public String osVersion;
    public String ipAddr;
    public String macAddr;
    public String brand;
    public String model;
    public String imei;
    public String imsi;
    public int screenWidth;
    public int screenHeight;
    public String lang;

    public String versionName;
}
