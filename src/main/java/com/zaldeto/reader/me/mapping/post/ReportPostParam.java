package com.zaldeto.reader.me.mapping.post;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Report a user or post id, type is the reason.
 */
public class ReportPostParam extends HttpBaseParam {
    public String id;
    public int type;
}
