package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * How many roses I received in all.
 */
public class GetRecRoseTotalResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public int total;
    }
}
