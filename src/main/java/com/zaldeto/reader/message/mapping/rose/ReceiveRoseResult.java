package com.zaldeto.reader.message.mapping.rose;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * Answer of RoseApi.receiveRose.
 */
public class ReceiveRoseResult extends HttpBaseResult {
}
