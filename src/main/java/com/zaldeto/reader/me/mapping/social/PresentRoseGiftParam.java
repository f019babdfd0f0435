package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Gives a rose to to_qid.
 */
public class PresentRoseGiftParam extends HttpBaseParam {
    public String to_qid;
}
