/*
 * Reward count answer, kept as raw JSON text.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * dataJson is {"count": n}.
 */
public class GetRewardCountResult extends HttpBaseResult {
    public String dataJson;

    public int getCount() {
        JSONObject data = JSONObject.parseObject(dataJson);
        // A null parse and a missing count both give 0, so a failed answer reads as no rewards.
        return data == null ? 0 : data.getIntValue("count");
    }
}
