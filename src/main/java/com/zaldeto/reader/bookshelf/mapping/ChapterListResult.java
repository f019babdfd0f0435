/*
 * Holds the chapter list answer as raw JSON text and parses it again on each call, once into
 * catalogue entries and once into the book facts.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * dataJson is {"bookInfo":{...}, "chapters":[...]}.
 */
public class ChapterListResult extends HttpBaseResult {
    public String dataJson;

    /**
     * When parsing gives null, an empty object stands in, so the callers below need no null check.
     */
    private JSONObject data() {
        JSONObject data = JSONObject.parseObject(dataJson);
        return data == null ? new JSONObject() : data;
    }

    public List<GenuineCatalog> createCatalog() {
        JSONArray chapters = data().getJSONArray("chapters");
        return chapters == null ? new ArrayList<GenuineCatalog>() : chapters.toJavaList(GenuineCatalog.class);
    }

    public ChapterListBookInfo createBookInfo() {
        JSONObject bookInfo = data().getJSONObject("bookInfo");
        // A missing bookInfo gives null here, whereas a missing chapters array gives an empty list
        // in createCatalog.
        return bookInfo == null ? null : bookInfo.toJavaObject(ChapterListBookInfo.class);
    }
}
