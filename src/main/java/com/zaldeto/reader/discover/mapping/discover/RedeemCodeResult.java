/*
 * Response whose dataJson stays a raw JSON string; getAmount parses that string again on each
 * call.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RedeemCodeResult extends HttpBaseResult {

    private static final String KEY_AMOUNT = "amount";

    public String dataJson;

    public int getAmount(){
        Integer amount =null;
        JSONObject object = JsonUtils.parseJsonObject(dataJson);
        if(object != null){
            amount = object.getInteger(KEY_AMOUNT);
        }
        // Returns -1 when parseJsonObject gives null or the amount key is absent, so 0 stays a
        // real amount. For example, {"amount":50} gives 50.
        return amount == null ? -1 : amount;
    }

}
