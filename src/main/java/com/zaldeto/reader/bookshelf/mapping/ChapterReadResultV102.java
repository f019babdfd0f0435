/*
 * Wraps the chapter read answer as raw JSON text and reads balances and chapters from it on
 * demand. Every getter parses dataJson again through data(), which the purchase answers extending
 * this class share.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * dataJson is {"accBalance":n, "couponBalance":n, "chapters":[...]}; a chapter with isbuyed true
 * is a ChapterV102, else an UnbuyChapterV102.
 */
public class ChapterReadResultV102 extends HttpBaseResult {
    public String dataJson;

    /**
     * Package-private so same-package subclasses such as PayBuyRoseResult can read their own keys;
     * a null parse becomes an empty object.
     */
    JSONObject data() {
        JSONObject data = JSONObject.parseObject(dataJson);
        return data == null ? new JSONObject() : data;
    }

    public int getAccBalance() {
        // getIntValue gives 0 when the key is missing, so a failed parse reads as a zero balance.
        return data().getIntValue("accBalance");
    }

    public int getCouponBalance() {
        return data().getIntValue("couponBalance");
    }

    public List<IChapterV102> createChapters() {
        List<IChapterV102> chapters = new ArrayList<>();
        JSONArray array = data().getJSONArray("chapters");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing or false isbuyed maps the entry to UnbuyChapterV102; the list keeps
                // the server's order.
                chapters.add(item.getBooleanValue("isbuyed")
                        ? item.toJavaObject(ChapterV102.class) : item.toJavaObject(UnbuyChapterV102.class));
            }
        }
        return chapters;
    }

    public List<ChapterBuyInfoV102> createBuyInfoList() {
        JSONArray array = data().getJSONArray("chapters");
        // Reads the same chapters array again, keeping only each chapter's id and key.
        return array == null ? new ArrayList<ChapterBuyInfoV102>() : array.toJavaList(ChapterBuyInfoV102.class);
    }
}
