package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Asks whether a followed user posted after time (seconds).
 */
public class GetNewDynamicParam extends HttpBaseParam {
    public long time;
}
