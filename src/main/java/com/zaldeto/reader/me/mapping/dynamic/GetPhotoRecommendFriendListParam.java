/*
 * Paged request carrying a page size, the lastId to continue after, and the coordinates x and y.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetPhotoRecommendFriendListParam extends HttpBaseParam {

    public int pageSize;
    public String lastId;
    public double x;
    public double y;
}
