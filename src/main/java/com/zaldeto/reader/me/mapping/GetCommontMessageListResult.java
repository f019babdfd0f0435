/*
 * Response envelope whose dataJson carries one page of messages.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetCommontMessageListResult extends HttpBaseResult {

    public GetCommontMessageList dataJson;
}
