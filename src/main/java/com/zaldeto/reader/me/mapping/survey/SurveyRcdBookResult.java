/*
 * HTTP result whose dataJson holds one SurveyRcdBookWrap: a title, a description and two book
 * lists.
 */
package com.zaldeto.reader.me.mapping.survey;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class SurveyRcdBookResult extends HttpBaseResult {

	/*
	 * dataJson SurveyRcdBookWrap 响应内容
	 */
    public SurveyRcdBookWrap dataJson;
}
