/*
 * Request parameters naming the push platform type and device type. osType defaults to 0.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RegisterPushPlatformParam extends HttpBaseParam {
    public static final int OSTYPE_ANDROID = 0;

    public String deviceType;
    public int pushType;

    public int osType = OSTYPE_ANDROID;
    public String osVersion;
}
