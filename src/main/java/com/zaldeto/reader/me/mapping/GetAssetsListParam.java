/*
 * Request parameters for one page of account-detail records: the page number and the page size.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * @描述 获取账户详情参数
 */

public class GetAssetsListParam extends HttpBaseParam {
    public int currentPage;
    public int pageSize;
}
