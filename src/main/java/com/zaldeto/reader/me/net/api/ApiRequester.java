/*
 * Posts one GetAssetsListParam to ServerUrls.payLogUrl as a JSON string and has JsonResultParser
 * turn the reply into a GetAssetsListResult, which is handed to the given listener.
 */
package com.zaldeto.reader.me.net.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.GetAssetsListParam;
import com.zaldeto.reader.me.mapping.GetAssetsListResult;

/**
 * Sends the book-coin detail request (one page of the pay log) the way the *Api classes do.
 */
public class ApiRequester {

    public static boolean send(HttpResponseListener<GetAssetsListResult> listener, Context context, GetAssetsListParam param) {
        HttpRequest request = new HttpRequest(ServerUrls.payLogUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetAssetsListResult.class));
        // Returns the boolean from HttpExecutor.execute; the parsed reply arrives only through the
        // listener set above.
        return HttpExecutor.getInstance(context).execute(request, JsonUtils.toJsonString(param));
    }
}
