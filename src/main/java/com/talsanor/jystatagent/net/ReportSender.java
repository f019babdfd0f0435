package com.talsanor.jystatagent.net;

import android.content.Context;

import com.example.urlconfig.UrlConfigManager;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.HashMap;

/**
 * Posts one report (a ReportToServerMsg as JSON) as the form field "data" to the report host
 * ("report" in the url_config setting). The request keeps "data" in its params, so a failed
 * report can be taken back and sent again.
 */
public class ReportSender {

    public static final String REPORT_PATH = "/stat/report";

    public static boolean send(HttpResponseListener<HttpBaseResult> listener, String json, Context context) {
        String host = UrlConfigManager.getInstance().getUrl(UrlConfigManager.REPORT_KEY);
        if (host == null) {
            return false;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("data", json);
        HttpRequest request = new HttpRequest(host + REPORT_PATH);
        request.setMethod(HttpRequest.METHOD_POST);
        request.setBodyType(HttpRequest.BODY_TYPE_MAP);
        request.setBody(data);
        request.setParams(data);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(HttpBaseResult.class));
        return HttpExecutor.getInstance(context).execute(request);
    }
}
