package com.zaldeto.reader.message.mapping.message;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Reports a user (reportUserUrl).
 */
public class ReportUserParam extends HttpBaseParam {
    public String id;
    /** reason: 1 to 4 from the first four buttons, 0 for the fifth */
    public int type;
}
