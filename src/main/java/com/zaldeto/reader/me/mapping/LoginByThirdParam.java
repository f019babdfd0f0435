/*
 * Request parameters for logging in through another platform's account: a code, an openid and an
 * appid, plus the same device and app details that the mobile login sends. osType starts at the
 * Android value 0.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class LoginByThirdParam extends HttpBaseParam {
    /**
     * Platform codes run 0 for QQ, 1 for WEIXIN and 2 for SINA_WEIBO. ThirdBindInfo numbers its
     * binding types differently, starting at 1 with WEIXIN.
     */
    public static final int LOGIN_BY_THIRD_PLATFORM_QQ = 0;
    public static final int LOGIN_BY_THIRD_PLATFORM_WEIXIN = 1;
    public static final int LOGIN_BY_THIRD_PLATFORM_SINA_WEIBO = 2;
    public static final int LOGIN_BY_THIRD_OSTYPE_ANDROID = 0;

    public String code;
    public String openid;
    public String appid;

    public String imei;
    public String imsi;
    public int osType = LOGIN_BY_THIRD_OSTYPE_ANDROID;
    public String osVersion;
    public String ipAddr;
    public String macAddr;
    public String brand;
    public String model;
    public int screenWidth;
    public int screenHeight;
    public String lang;
    public String versionName;
    /**
     * Builds a log string that wraps string fields in single quotes, so a null openid prints as
     * openid='null'.
     */
    @Override
    public String toString() {
        return "LoginByThirdParam{" +
                "code='" + code + '\'' +
                ", openid='" + openid + '\'' +
                ", appid='" + appid + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", osType=" + osType +
                ", osVersion='" + osVersion + '\'' +
                ", ipAddr='" + ipAddr + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", lang='" + lang + '\'' +
                '}';
    }
}
