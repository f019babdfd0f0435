/*
 * Request for a mobile verification code. mobile holds the number, and type holds one of the
 * CODE_TYPE constants, which select binding or changing, unbinding, the older binding flow, or
 * quick login.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetMobileCodeParam extends HttpBaseParam {
    /**
     * 绑定、更换手机 type："modifyMobile"
     */
    public static final String CODE_TYPE_MODIFYMOBILE = "modifyMobile";
    /**
     * 解绑手机      type："unbindMobile"
     */
    public static final String CODE_TYPE_UNBINDMOBILE = "unbindMobile";
    /**
     * 绑定手机1.0   type："bindMobile"
     */
    public static final String CODE_TYPE_BINDMOBILE = "bindMobile";
    /**
     * 快速登录      type："quickLogin"
     */
    public static final String CODE_TYPE_LOGINBYMOBILE = "quickLogin";

    public String mobile;
    public String type;
}
