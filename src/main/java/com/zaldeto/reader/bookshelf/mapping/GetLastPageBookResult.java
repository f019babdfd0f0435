/*
 * End-page recommendation answer, kept as raw JSON text; createRecommend reads either shape the
 * dataJson note names.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * dataJson is the list of books recommended at a book's end, or {"books": [...]}.
 */
public class GetLastPageBookResult extends HttpBaseResult {
    public String dataJson;

    public List<EndpageRecommend> createRecommend() {
        // JSON.parse leaves the type open, so a bare array and an object holding books can both be
        // handled.
        Object data = dataJson == null ? null : JSON.parse(dataJson);
        // Any other shape, e.g. a number or an object without books, falls through to an empty
        // list.
        JSONArray books = data instanceof JSONArray ? (JSONArray) data
                : data instanceof JSONObject ? ((JSONObject) data).getJSONArray("books") : null;
        return books == null ? new ArrayList<EndpageRecommend>() : books.toJavaList(EndpageRecommend.class);
    }
}
