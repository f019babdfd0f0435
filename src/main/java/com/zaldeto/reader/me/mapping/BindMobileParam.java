/*
 * Request to bind a mobile number, carrying the number and its code.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BindMobileParam extends HttpBaseParam {
    public String mobile;
    public String code;
}
