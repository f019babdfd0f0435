/*
 * Request reporting a finished task by task id, together with a book id.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class FinishTaskParam extends HttpBaseParam {
    public int task_id; // 任务id
    public String bookId; // 书籍id
}
