/*
 * Request body whose only own field, qid, names the user to follow.
 */
package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Follow the user qid.
 */
public class ConcernUserParam extends HttpBaseParam {
    public String qid;
}
