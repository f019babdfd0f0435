/*
 * Request parameters for logging in with a mobile number and a code, plus device and app details.
 * osType starts at the Android value 0.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class LoginByMobileParam extends HttpBaseParam {
    public static final int LOGIN_BY_MOBILE_OSTYPE_ANDROID = 0;

    public String mobile;
    public String code;

    public int osType = LOGIN_BY_MOBILE_OSTYPE_ANDROID;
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
