/*
 * HTTP result type holding a list of SurveyListItem in dataJson; toString prints the list through
 * each item's toString.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class SurveyListResult extends HttpBaseResult {
    public List<SurveyListItem> dataJson;

    @Override
    public String toString() {
        return "SurveyListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
