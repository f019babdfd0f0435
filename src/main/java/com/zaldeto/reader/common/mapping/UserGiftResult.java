/*
 * HTTP result type whose dataJson payload is a list of UserGiftItemInfo entries.
 */
package com.zaldeto.reader.common.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class UserGiftResult extends HttpBaseResult {

    public List<UserGiftItemInfo> dataJson;

}
