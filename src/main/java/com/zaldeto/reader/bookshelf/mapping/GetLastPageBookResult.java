package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSONArray;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * dataJson is the list of books recommended at a book's end.
 */
public class GetLastPageBookResult extends HttpBaseResult {
    public String dataJson;

    public List<EndpageRecommend> createRecommend() {
        JSONArray books = JSONArray.parseArray(dataJson);
        return books == null ? new ArrayList<EndpageRecommend>() : books.toJavaList(EndpageRecommend.class);
    }
}
