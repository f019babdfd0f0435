package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * dataJson is {"bookStatus": n, "books": [...]}, the books recommended at a book's end.
 */
public class GetLastPageBookResult extends HttpBaseResult {
    public String dataJson;

    public List<EndpageRecommend> createRecommend() {
        JSONObject data = JSONObject.parseObject(dataJson);
        JSONArray books = data == null ? null : data.getJSONArray("books");
        return books == null ? new ArrayList<EndpageRecommend>() : books.toJavaList(EndpageRecommend.class);
    }
}
