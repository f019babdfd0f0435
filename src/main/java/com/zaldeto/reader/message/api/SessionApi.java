/*
 * Wraps the session-related HTTP calls: checking whether a chat session is unlocked, reporting a
 * user and fetching an address configuration. The first two follow one pattern: serialize the
 * parameter object to JSON, target a ServerUrls endpoint, attach the listener and a
 * JsonResultParser for the expected result class, and execute with the JSON as body. Each method
 * returns the boolean from HttpExecutor.execute, while the parsed result reaches the listener.
 */
package com.zaldeto.reader.message.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.message.mapping.message.GetIpAndPortResult;
import com.zaldeto.reader.message.mapping.message.GetSessionIsUnlockParam;
import com.zaldeto.reader.message.mapping.message.GetSessionIsUnlockResult;
import com.zaldeto.reader.message.mapping.message.ReportUserParam;

import java.util.HashMap;

public class SessionApi {
    public static boolean checkSessionUnlock(HttpResponseListener<GetSessionIsUnlockResult> listener, Context context, GetSessionIsUnlockParam param) {
        String json = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.chatInfoUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetSessionIsUnlockResult.class));
        return HttpExecutor.getInstance(context).execute(request, json);
    }

    public static boolean reportUser(HttpResponseListener<HttpBaseResult> listener, Context context, ReportUserParam param) {
        String json = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.reportUserUrl);
        request.setListener(listener);
        // The base result class is used here, so the listener receives a plain HttpBaseResult.
        request.setPolicy(new JsonResultParser(HttpBaseResult.class));
        return HttpExecutor.getInstance(context).execute(request, json);
    }

    public static boolean getIpAndPort(HttpResponseListener<GetIpAndPortResult> listener, Context context) {
        // An empty header map is set and no JSON is built; the one-argument execute is called
        // instead of the body-taking one.
        HashMap<String, String> headers = new HashMap<>();
        HttpRequest request = new HttpRequest(ServerUrls.cfgGetUrl);
        request.setHeaders(headers);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetIpAndPortResult.class));
        return HttpExecutor.getInstance(context).execute(request);
    }
}
