/*
 * Request parameters naming one task, by task_id, to sync.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class SyncTaskParam extends HttpBaseParam {
    public int task_id;
}
