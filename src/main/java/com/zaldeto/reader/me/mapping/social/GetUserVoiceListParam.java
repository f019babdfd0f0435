package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One page of a user's voice diaries older than lastCreateTime (0: first page).
 */
public class GetUserVoiceListParam extends HttpBaseParam {
    public String qid;
    public long lastCreateTime;
    public int pageSize;
}
