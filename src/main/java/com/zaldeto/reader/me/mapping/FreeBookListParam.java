/*
 * Request for the free-book list, filtered by list type and category.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class FreeBookListParam extends HttpBaseParam {
    public int type; // 榜单类型
    public String category; // 分类
}
