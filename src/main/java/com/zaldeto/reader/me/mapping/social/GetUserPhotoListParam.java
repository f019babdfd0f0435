package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * One page of a user's album after the photo lastId (0: first page).
 */
public class GetUserPhotoListParam extends HttpBaseParam {
    public String qid;
    public int lastId;
    public int pageSize;
}
