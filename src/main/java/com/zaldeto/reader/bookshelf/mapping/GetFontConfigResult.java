/*
 * Font list answer, kept as raw JSON text and turned into Font objects on demand.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSONArray;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * dataJson is the list of fonts.
 */
public class GetFontConfigResult extends HttpBaseResult {
    public String dataJson;

    public List<Font> createFontList() {
        // A null parse gives an empty list rather than null.
        JSONArray fonts = JSONArray.parseArray(dataJson);
        return fonts == null ? new ArrayList<Font>() : fonts.toJavaList(Font.class);
    }
}
