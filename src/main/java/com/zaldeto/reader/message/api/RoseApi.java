/*
 * Sends the three rose-related HTTP calls: fetching prices, presenting a rose and receiving one.
 * Each method serializes its parameter object to JSON, builds a request for a fixed ServerUrls
 * endpoint, attaches the caller's listener and a JsonResultParser bound to the matching result
 * class, then hands the request and JSON body to the shared HttpExecutor. The parsed result
 * reaches the listener, while the method itself only returns the boolean that execute gives back.
 */
package com.zaldeto.reader.message.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.message.mapping.rose.GetRosePriceParam;
import com.zaldeto.reader.message.mapping.rose.GetRosePriceResult;
import com.zaldeto.reader.message.mapping.rose.PresentRoseParam;
import com.zaldeto.reader.message.mapping.rose.PresentRoseResult;
import com.zaldeto.reader.message.mapping.rose.ReceiveRoseParam;
import com.zaldeto.reader.message.mapping.rose.ReceiveRoseResult;

public class RoseApi {
    public static boolean getRosePrice(HttpResponseListener<GetRosePriceResult> listener, Context context, GetRosePriceParam param){
        String json = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.productUrl);
        request.setListener(listener);
        // The class given to the parser is the same one the listener is typed with, so the
        // listener receives a GetRosePriceResult.
        request.setPolicy(new JsonResultParser(GetRosePriceResult.class));
        return HttpExecutor.getInstance(context).execute(request, json);

    }
    public static boolean presentRose(HttpResponseListener<PresentRoseResult> listener, Context context, PresentRoseParam param){
        String json = JsonUtils.toJsonString(param);
        // Same steps as getRosePrice, but sent to the send-flower endpoint with a PresentRoseParam
        // body.
        HttpRequest request = new HttpRequest(ServerUrls.sendFlowerUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(PresentRoseResult.class));
        return HttpExecutor.getInstance(context).execute(request, json);
    }
    public static boolean receiveRose(HttpResponseListener<ReceiveRoseResult> listener, Context context, ReceiveRoseParam param){
        String json = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.flowerUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(ReceiveRoseResult.class));
        return HttpExecutor.getInstance(context).execute(request, json);
    }

}
