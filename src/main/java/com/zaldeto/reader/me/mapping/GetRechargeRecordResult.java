/*
 * Response envelope whose dataJson carries the recharge history as a GetRechargeRecordList.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * 充值记录
 */

public class GetRechargeRecordResult extends HttpBaseResult {
    public GetRechargeRecordList dataJson;
}
