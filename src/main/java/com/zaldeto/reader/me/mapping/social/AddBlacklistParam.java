package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Puts the user qid on my blacklist.
 */
public class AddBlacklistParam extends HttpBaseParam {
    public String qid;
}
