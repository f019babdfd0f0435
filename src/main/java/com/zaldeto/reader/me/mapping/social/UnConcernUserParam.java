package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Stop following the user qid.
 */
public class UnConcernUserParam extends HttpBaseParam {
    public String qid;
}
