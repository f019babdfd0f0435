/*
 * Request parameters reporting a dynamic by its id and an integer type.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class ReportDynamicParam extends HttpBaseParam {
    public String id;
    public int type;

}
