/*
 * Response envelope whose dataJson holds the consumption page as a GetConsumeRecordWrap.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * 获取消费记录Result
 */

public class GetConsumeRecordResult extends HttpBaseResult {
    public GetConsumeRecordWrap dataJson;
}
