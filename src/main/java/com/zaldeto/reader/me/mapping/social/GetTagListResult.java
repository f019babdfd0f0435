package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import java.util.List;

/**
 * The personal tag groups.
 */
public class GetTagListResult extends HttpBaseResult {
    public Wrapper dataJson;

    /**
     * The list and, where paged, its total.
     */
    public static class Wrapper {
        public List<GetTagList> list;
    }
}
