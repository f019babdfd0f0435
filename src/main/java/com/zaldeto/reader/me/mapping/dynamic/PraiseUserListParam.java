/*
 * Paged request for the likes on one diary entry, picked by qid and diaryId, with a page number
 * and a page size.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class PraiseUserListParam extends HttpBaseParam {

    public String qid;
    public String diaryId;
    public int pageNo;
    public int pageSize;
}
