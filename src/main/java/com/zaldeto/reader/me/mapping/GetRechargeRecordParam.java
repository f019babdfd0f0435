/*
 * Paged request for recharge history, adding currentPage and pageSize to the base parameters.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 充值记录
 */

public class GetRechargeRecordParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
}
