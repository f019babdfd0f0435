package com.zaldeto.baselib.utils.network;

import com.zaldeto.baselib.utils.JsonUtils;

/**
 * Reads a JSON answer into the given result class; a malformed body gives null.
 */
public class JsonResultParser<T> implements RequestPolicy {
    private final Class<T> resultClass;

    public JsonResultParser(Class<T> resultClass) {
        this.resultClass = resultClass;
    }

    @Override
    public T parse(String text) {
        return JsonUtils.parseObject(text, resultClass);
    }
}
