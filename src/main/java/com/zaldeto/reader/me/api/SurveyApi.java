/*
 * Sends the questionnaire requests: fetch the survey, submit answers, and fetch books for the
 * chosen categories. Each method serializes a parameter to JSON, builds an HttpRequest on a
 * ServerUrls address, attaches the listener and a JsonResultParser for the result class, and
 * returns the executor's execute result.
 */
package com.zaldeto.reader.me.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.survey.SurveyListParam;
import com.zaldeto.reader.me.mapping.survey.SurveyListResult;
import com.zaldeto.reader.me.mapping.survey.SurveyRcdBookParam;
import com.zaldeto.reader.me.mapping.survey.SurveyRcdBookResult;

public class SurveyApi {

    /**
     * 获取问卷内容
     *
     * @param _listener 结果监听器
     * @param _context  应用上下文
     */
    public static boolean getSurveyList(HttpResponseListener<SurveyListResult> _listener, Context _context) {
        // Uses a freshly built HttpBaseParam as the body, since the survey fetch takes no caller
        // parameter.
        String requestBodyContent = JsonUtils.toJsonString(new HttpBaseParam());
        HttpRequest request = new HttpRequest(ServerUrls.surveyUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(SurveyListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 提交问卷
     *
     * @param _listener 结果监听器
     * @param _context  应用上下文
     */
    public static boolean submitSurvey(HttpResponseListener<HttpBaseResult> _listener, SurveyListParam _param, Context _context) {
        // The parameter comes before the context here, unlike the other methods; the reply is
        // parsed as the base HttpBaseResult, so no survey-specific data reaches the listener.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.surveySubmitUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(HttpBaseResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 根据选择的分类获取书籍列表
     *
     * @param _listener 结果监听器
     * @param _context  应用上下文
     */
    public static boolean getSurveyRecommendBooks(HttpResponseListener<SurveyRcdBookResult> _listener, Context _context, SurveyRcdBookParam _param) {
        // Sends SurveyRcdBookParam to surveyCateBookUrl and parses the reply as
        // SurveyRcdBookResult, the listener's type argument.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.surveyCateBookUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(SurveyRcdBookResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }
}
