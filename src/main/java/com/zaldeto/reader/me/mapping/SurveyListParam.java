/*
 * HTTP result type that adds one string field, result, to HttpBaseResult.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class SurveyListParam extends HttpBaseResult {
    public String result;
}
