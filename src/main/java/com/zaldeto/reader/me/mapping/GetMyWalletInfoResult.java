/*
 * Response envelope mapping dataJson to GetMyWalletInfo. toString nests the wallet's own string,
 * and prints null when dataJson is absent.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * {"code":1,"msg":"操作成功","dataJson":{"acc":40,"coupon":3300,"rech_list":[{"rech_id":1,"rech":58,"coupon":55,"amount":6000},{"rech_id":2,"rech":65,"coupon"xx}]}}
 */
public class GetMyWalletInfoResult extends HttpBaseResult {
    public GetMyWalletInfo dataJson;

    @Override
    public String toString() {
        return "GetMyWalletInfoResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
