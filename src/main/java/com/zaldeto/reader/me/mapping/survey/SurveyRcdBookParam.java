/*
 * HTTP result type with no fields beyond those HttpBaseResult declares.
 */
package com.zaldeto.reader.me.mapping.survey;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class SurveyRcdBookParam extends HttpBaseResult {
}
