/*
 * Response whose dataJson wraps one page of rose-purchase records.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetBuyRoseRecordResult extends HttpBaseResult {
    public GetBuyRoseRecordWrap dataJson;
}
