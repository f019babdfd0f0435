/*
 * Request body whose only own field, qid, names the user looked up.
 */
package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Another user's profile.
 */
public class GetUserInfoParam extends HttpBaseParam {
    public String qid;
}
