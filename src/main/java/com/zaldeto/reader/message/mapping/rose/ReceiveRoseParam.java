package com.zaldeto.reader.message.mapping.rose;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Accepts the roses flowerId (flowerUrl).
 */
public class ReceiveRoseParam extends HttpBaseParam {
    public String flowerId;
}
