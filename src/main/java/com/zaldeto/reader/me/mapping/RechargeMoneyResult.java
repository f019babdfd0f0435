/*
 * Recharge response whose dataJson carries the RechargeMoney with paydata.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RechargeMoneyResult extends HttpBaseResult{

    public RechargeMoney dataJson;

    @Override
    public String toString() {
        return "LoginByOpenIdResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
