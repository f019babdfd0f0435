package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Asks the server clock.
 */
public class GetServerTimeParam extends HttpBaseParam {
}
