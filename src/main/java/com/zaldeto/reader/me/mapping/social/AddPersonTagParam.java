package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * My personal tags: a Base64 JSON list of tag names.
 */
public class AddPersonTagParam extends HttpBaseParam {
    public String tag;
}
