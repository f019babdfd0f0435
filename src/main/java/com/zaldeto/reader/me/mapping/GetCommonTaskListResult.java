/*
 * Response whose dataJson is a list of GetTask entries.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class GetCommonTaskListResult extends HttpBaseResult {
    public List<GetTask> dataJson;
}
