/*
 * Request to check a verification code for a mobile number. type takes one of the CODE_TYPE
 * constants, which name binding, quick login, changing or unbinding.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class CheckMobileCodeParam extends HttpBaseParam {
    public static final String CODE_TYPE_BINDMOBILE = "bindMobile";
    public static final String CODE_TYPE_LOGINBYMOBILE = "quickLogin";
    public static final String CODE_TYPE_MODIFYMOBILE = "modifyMobile";
    public static final String CODE_TYPE_UNBINDMOBILE = "unbindMobile";
    public String mobile;
    public String code;
    public String type;
}
