/*
 * Response to finishing a task; dataJson holds the FinishTask rewards.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class FinishTaskResult extends HttpBaseResult {
    public FinishTask dataJson;
}
