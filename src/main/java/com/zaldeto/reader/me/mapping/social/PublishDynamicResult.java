package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * The published diary; finish_job 0 when it finished a rose task.
 */
public class PublishDynamicResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public int finish_job;
    }
}
