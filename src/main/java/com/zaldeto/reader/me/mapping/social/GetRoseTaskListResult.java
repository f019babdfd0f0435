package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import java.util.List;

/**
 * The rose tasks.
 */
public class GetRoseTaskListResult extends HttpBaseResult {
    public Wrapper dataJson;

    /**
     * The list and, where paged, its total.
     */
    public static class Wrapper {
        public List<GetRoseTask> list;
    }
}
