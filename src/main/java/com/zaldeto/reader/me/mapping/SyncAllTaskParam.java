/*
 * Request parameters for syncing all tasks, carrying a version and a debug flag.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class SyncAllTaskParam extends HttpBaseParam{
    public int taskVer;
    public int taskDebug;
}
