/*
 * Response whose dataJson is kept as a raw JSON string for the caller to parse.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetTaskListResult extends HttpBaseResult {
    public String dataJson;
}
