/*
 * Request for a page of rose-purchase records, paged by pageSize and a lastTime cursor, not by a
 * page number.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 获取买玫瑰记录
 */
public class GetBuyRoseRecordParam extends HttpBaseParam {
    public int pageSize;
    public long lastTime; // 第一次后访问传递上一页最后条记录的赠送时间
}
