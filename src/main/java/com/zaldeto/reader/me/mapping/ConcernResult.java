/*
 * HTTP result whose dataJson carries a list of ConcernData entries.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class ConcernResult extends HttpBaseResult {
    public List<ConcernData> dataJson;
}
