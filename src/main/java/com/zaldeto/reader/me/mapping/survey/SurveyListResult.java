/*
 * HTTP result carrying the survey entries in dataJson; toString prints that list, or null, through
 * each entry's toString.
 */
package com.zaldeto.reader.me.mapping.survey;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class SurveyListResult extends HttpBaseResult {

    public List<SurveyListItem> dataJson;

    public String toString() {
        return "SurveyListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
