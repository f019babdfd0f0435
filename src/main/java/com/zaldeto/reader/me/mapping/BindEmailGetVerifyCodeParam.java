/*
 * Request carrying the email address that should receive a verification code.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BindEmailGetVerifyCodeParam extends HttpBaseParam {
    public String email;
}
