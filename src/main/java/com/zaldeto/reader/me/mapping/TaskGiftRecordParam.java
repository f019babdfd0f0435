/*
 * Request parameters asking for gift records of a task over a number of days.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class TaskGiftRecordParam extends HttpBaseParam {
    public int taskId;
    public int days;
}
