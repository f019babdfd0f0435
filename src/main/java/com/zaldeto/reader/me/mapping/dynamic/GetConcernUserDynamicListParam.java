/*
 * Paged request: lastCreateTime is the creation time to continue from, and pageSize sets the
 * number of entries per page.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetConcernUserDynamicListParam extends HttpBaseParam {

    public long lastCreateTime;
    public int pageSize;
}
