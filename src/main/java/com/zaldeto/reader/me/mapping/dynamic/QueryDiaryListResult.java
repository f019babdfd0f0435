/*
 * Feed response whose dataJson stays a raw JSON string. createDynamicList and hasGap each parse it
 * again on every call: the first reads the list key and the second reads the hasGap key.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class QueryDiaryListResult extends HttpBaseResult {

    /**
     * String values that match the ones listed for DynamicData.listType; the annotation is dropped
     * at compile time and only the constants remain.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LIST_TYPE {

        String BETTER = "better";
        String OFFICIAL = "official";
        String MAIN = "main";
        String INTRO = "intro";
        String ONLINE = "online";
    }

    private static final String KEY_LIST = "list";
    private static final String KEY_HAS_GAP = "hasGap";

    public String dataJson;

    public List<DynamicData> createDynamicList() {
        JSONObject json = JsonUtils.parseJsonObject(dataJson);
        if (json == null) {
            return null;
        }

        // Reads the list value as text and parses it into DynamicData objects.
        return JsonUtils.parseList(json.getString(KEY_LIST), DynamicData.class);
    }

    public boolean hasGap() {
        JSONObject json = JsonUtils.parseJsonObject(dataJson);
        if (json == null) {
            return false;
        }
        // getBooleanValue gives false when hasGap is missing, so a response without the key reads
        // as having no gap.
        return json.getBooleanValue(KEY_HAS_GAP);
    }
}
