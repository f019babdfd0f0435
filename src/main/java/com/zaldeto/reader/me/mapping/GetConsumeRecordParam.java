/*
 * Request parameters for the consumption record, paged by currentPage and pageSize.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 获取消费记录Param
 */

public class GetConsumeRecordParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
}
