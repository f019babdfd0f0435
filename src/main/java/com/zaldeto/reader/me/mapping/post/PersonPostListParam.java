package com.zaldeto.reader.me.mapping.post;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One page of a user's posts older than lastCreateTime (0: first page).
 */
public class PersonPostListParam extends HttpBaseParam {
    public String qid;
    public long lastCreateTime;
    public int pageSize;
}
