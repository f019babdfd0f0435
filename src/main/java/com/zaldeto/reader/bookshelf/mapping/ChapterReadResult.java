/*
 * Response of a chapter read request whose payload is kept as a raw JSON string, so callers first
 * ask isBuyed and then parse it into either a purchased or an unpurchased chapter.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.baselib.utils.JsonUtils;

public class ChapterReadResult extends HttpBaseResult {

    private static final String KEY_ISBUYED = "isbuyed";

    /**
     * 章节信息
     * <p>
     * 通过KEY_ISBUYED的值来判断Json数据所对应的类，
     * 如果该值为true则对应Chapter类，否则对应UnbuyChapter类
     */
    public String dataJson;

    public boolean isBuyed() {
        // Parses the string anew on each call; an unparseable payload, or one without the flag,
        // counts as not bought.
        JSONObject dataObj = JsonUtils.parseJsonObject(dataJson);
        return dataObj != null && dataObj.getBooleanValue(KEY_ISBUYED);
    }

    public Chapter createBuyedChapter() {
        return JsonUtils.parseObject(dataJson, Chapter.class);
    }

    public UnbuyChapter createUnbuyedChapter() {
        return JsonUtils.parseObject(dataJson, UnbuyChapter.class);
    }

    @Override
    public String toString() {
        return "ChapterReadResult{" +
                "dataJson='" + dataJson + '\'' +
                '}';
    }
}
