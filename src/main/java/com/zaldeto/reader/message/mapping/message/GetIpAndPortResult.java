/*
 * Server answer whose dataJson carries the IM server's ip and port.
 */
package com.zaldeto.reader.message.mapping.message;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * Answer of SessionApi.getIpAndPort (cfgGetUrl).
 */
public class GetIpAndPortResult extends HttpBaseResult {
    public GetIpAndPort dataJson;
}
