package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Takes the user qid off my blacklist.
 */
public class RemoveBlackListParam extends HttpBaseParam {
    public String qid;
}
