package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Delete one of my diaries.
 */
public class DeleteDynamicParam extends HttpBaseParam {
    public String diaryId;
}
