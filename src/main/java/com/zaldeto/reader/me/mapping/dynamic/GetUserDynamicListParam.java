/*
 * Paged request for diary entries chosen by qid, continued from lastCreateTime, with pageSize
 * entries per page.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetUserDynamicListParam extends HttpBaseParam {

    public String qid;
    public long lastCreateTime;
    public int pageSize;
}
