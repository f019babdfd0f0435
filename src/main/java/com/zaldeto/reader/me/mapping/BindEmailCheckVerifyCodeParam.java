/*
 * Request pairing an email address with the verification code to check.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BindEmailCheckVerifyCodeParam extends HttpBaseParam {
    public String email;
    public String code;
}
