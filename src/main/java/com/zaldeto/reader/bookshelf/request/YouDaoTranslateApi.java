/*
 * Sends a GET translation request to the public Youdao translation service and delivers the parsed
 * YouDaoTranslateResult to the listener.
 */
package com.zaldeto.reader.bookshelf.request;

import android.content.Context;

import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.bookshelf.mapping.YouDaoTranslateParams;
import com.zaldeto.reader.bookshelf.mapping.YouDaoTranslateResult;

public class YouDaoTranslateApi {

    private static final String BASE_URL = "http://fanyi.youdao.com/openapi.do?";

    public static boolean translate(HttpResponseListener<YouDaoTranslateResult> listener, Context context, YouDaoTranslateParams params) {
        // The params build the whole query string, which is appended right after the base URL's
        // trailing "?". The request is executed without a separate request ID, unlike
        // BookshelfApi's calls.
        String requestId = params.createGetRequestString();
        HttpRequest request = new HttpRequest(BASE_URL + requestId);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<YouDaoTranslateResult>(YouDaoTranslateResult.class));
        return HttpExecutor.getInstance(context).execute(request);
    }
}
