/*
 * Paged request with the lastId to continue after, coordinates x and y, a page size and a type
 * selector.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetRecommendFriendListParam extends HttpBaseParam {

    public String lastId;
    public double x;
    public double y;
    public int pageSize;
    public int type;

}
