/*
 * Request for a page of the diary feed, carrying user coordinates, a type, start and end ids for
 * each list, and a page size.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QueryDiaryListParam extends HttpBaseParam {

    /**
     * SOURCE retention drops the annotation at compile time, but its int constants stay usable;
     * for example, QueryDiaryListParam.REQUEST_TYPE.LOAD_MORE is 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface REQUEST_TYPE {

        int PULL_DOWN = 0;
        int LOAD_MORE = 1;
        int LOAD_BETTER = 2;
    }

    /**
     * 用户的经纬度信息
     */
    public double x;
    public double y;

    public int type;
    public String startId = "0";    // 向下加载的起始id
    public String endId = "0";      // 向上加载的终止id
    public String onlineStartId = "0";      // 在线列表起始id（向下加载的起始id）
    public String betterStartId = "0";      // 精彩列表起始id（向下加载的起始id）
    public int pageSize;    //分页条数
}
