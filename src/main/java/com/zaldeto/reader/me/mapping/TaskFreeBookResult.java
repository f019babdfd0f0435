/*
 * Response wrapper whose dataJson holds the TaskFreeBookList.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class TaskFreeBookResult extends HttpBaseResult {
    public TaskFreeBookList dataJson;
}
