package com.talsanor.im.config;

import com.zaldeto.baselib.utils.Flags;

/**
 * 描述：服务器配置信息
 */
public class ServerConfig {
    /** API ：接口版本 */
    public static final int VERSION = 1;
    /** 应用ID */
    public static final String APP_ID = "10001";
    /** 服务器地址*/
    public static final String HOST = Flags.debugEnabled ? "203.0.113.10" : "203.0.113.20";
    /** 服务器端口*/
    public static final int PORT = Flags.debugEnabled ? 1986 : 1443;
}
