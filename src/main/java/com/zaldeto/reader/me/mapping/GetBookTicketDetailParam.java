/*
 * Request for a book's ticket details. need_detail takes NEED_DETAIL_Y or NEED_DETAIL_N, and
 * currentPage and pageSize page the result.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetBookTicketDetailParam extends HttpBaseParam {
    public static final String NEED_DETAIL_Y = "Y";
    public static final String NEED_DETAIL_N = "N";
    public String src; // 书籍ID
    public String need_detail; // 获取详细书票信息(枚举:Y|N)
    public int currentPage;
    public int pageSize;
}
