package com.zaldeto.reader.message.mapping.message;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * Answer of SessionApi.checkSessionUnlock.
 */
public class GetSessionIsUnlockResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public boolean isUnlock;
        /** last chat time, in seconds */
        public long lastTime;
    }
}
