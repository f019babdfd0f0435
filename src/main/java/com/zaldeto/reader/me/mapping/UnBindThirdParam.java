/*
 * Request parameters naming, by appid, the outside binding to remove.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class UnBindThirdParam extends HttpBaseParam {
    public String appid;
}
