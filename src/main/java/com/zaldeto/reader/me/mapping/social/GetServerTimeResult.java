/*
 * Parsed reply of the clock request; dataJson.time holds the server time as a long.
 */
package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * The server clock in seconds.
 */
public class GetServerTimeResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public long time;
    }
}
