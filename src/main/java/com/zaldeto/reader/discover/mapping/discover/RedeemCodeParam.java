/*
 * Request that carries a single redeem code string in its code field.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RedeemCodeParam extends HttpBaseParam {
    public String code;
}
