package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * The rose given: its price id and count.
 */
public class PresentRoseGiftResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public String flowerId;
        public int num;
    }
}
