/*
 * Response whose dataJson wraps one page of diary entries together with their total count.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * 根据qid查询列表日记来源的result
 */

public class DynamicListResult extends HttpBaseResult {

    public DynamicListWrap dataJson;
}
