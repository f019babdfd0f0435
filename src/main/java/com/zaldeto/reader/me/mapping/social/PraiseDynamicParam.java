/*
 * Request body whose only own field, diaryId, names the praised diary.
 */
package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Praise a diary.
 */
public class PraiseDynamicParam extends HttpBaseParam {
    public String diaryId;
}
