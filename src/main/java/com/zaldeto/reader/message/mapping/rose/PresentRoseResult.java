package com.zaldeto.reader.message.mapping.rose;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * Answer of RoseApi.presentRose: the id of the sent roses.
 */
public class PresentRoseResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public String flowerId;
    }
}
