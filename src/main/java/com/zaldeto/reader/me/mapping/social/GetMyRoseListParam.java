package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One page of the roses I received, older than lastTime.
 */
public class GetMyRoseListParam extends HttpBaseParam {
    public String lastTime;
    public int pageSize;
}
