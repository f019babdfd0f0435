/*
 * HTTP result type whose dataJson payload is a ChargeGiftResultWrapper.
 */
package com.zaldeto.reader.common.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class ChargeGiftResult extends HttpBaseResult {

    public ChargeGiftResultWrapper dataJson;

}
