package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import java.util.List;

/**
 * A page of the roses I received.
 */
public class GetMyRoseListResult extends HttpBaseResult {
    public Wrapper dataJson;

    /**
     * The list and, where paged, its total.
     */
    public static class Wrapper {
        public List<RoseListData> list;
    }
}
