/*
 * Login response whose dataJson holds the resulting UserInfor.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class LoginByMobileResult extends HttpBaseResult {

    public UserInfor dataJson;
}
