package com.zaldeto.reader.me.mapping.post;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Delete one of my community posts.
 */
public class DeletePostParam extends HttpBaseParam {
    public String postId;
}
