/*
 * Request parameter object extending HttpBaseParam with one int field, price, which stays zero
 * until a caller sets it.
 */
package com.zaldeto.reader.common.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class ChargeGiftParam extends HttpBaseParam {


    public int price;

    public ChargeGiftParam()
    {
        super();
    }

}
