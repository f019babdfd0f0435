package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import java.util.List;

/**
 * Example diaries for the publish screens.
 */
public class DynamicExampleListResult extends HttpBaseResult {
    public Wrapper dataJson;

    /**
     * The list and, where paged, its total.
     */
    public static class Wrapper {
        public List<DynamicExmapleData> list;
    }
}
