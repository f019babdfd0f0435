/*
 * Response wrapper whose dataJson holds the gift-record list wrapper.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class TaskGiftRecordResult extends HttpBaseResult {
    public TaskGiftRecordWrapper dataJson;
}
