/*
 * Paged request for messages of one businessType; maxId is a boxed Integer, so it can be left
 * null.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetMessageListByTypeParam extends HttpBaseParam {
    public int currentPage;
    public String businessType;
    public int pageSize;
    public Integer maxId;
}
