/*
 * Request to bind a third-party account, carrying openid, code and appid strings.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BindThirdParam extends HttpBaseParam {
    public String openid;
    public String code;
    public String appid;
}
