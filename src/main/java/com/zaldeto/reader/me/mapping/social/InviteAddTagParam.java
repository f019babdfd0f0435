package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Invites the user to_qid to add personal tags.
 */
public class InviteAddTagParam extends HttpBaseParam {
    public String to_qid;
    public int to_sex;
}
