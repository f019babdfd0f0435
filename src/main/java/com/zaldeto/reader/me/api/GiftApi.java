/*
 * Each static method builds one gift-related POST-style call: it serializes a parameter object to
 * a JSON body, creates an HttpRequest for a fixed server URL, attaches the caller's listener, and
 * sets a JsonResultParser for the expected result class. It then hands the request and body to the
 * HttpExecutor for the given context and returns the boolean that execute reports. No state is
 * shared between calls, so the methods can be called in any order. getBookGift and getUserGift
 * build their own default parameter objects, while chargeGift and getBookGiftInfo serialize one
 * supplied by the caller.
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
import com.zaldeto.reader.common.mapping.BookGiftParam;
import com.zaldeto.reader.common.mapping.ChargeGiftParam;
import com.zaldeto.reader.common.mapping.ChargeGiftResult;
import com.zaldeto.reader.common.mapping.GetBookGiftParam;
import com.zaldeto.reader.common.mapping.UserGiftResult;

public class GiftApi {

    /**
     * @param listener 监听回调
     * @param context 上下文
     * @param param 充值礼包参数
     */
    public static boolean chargeGift(HttpResponseListener<ChargeGiftResult> listener, Context context,
                                     ChargeGiftParam param) {
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.activityInfoUrl);
        request.setListener(listener);
        // The parser class here must stay in step with the listener's type parameter,
        // ChargeGiftResult, since the listener is declared for that type.
        request.setPolicy(new JsonResultParser(ChargeGiftResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }

    /**
     * 获取免费书籍礼包
     */
    public static boolean getBookGift(HttpResponseListener<ChargeGiftResult> listener, Context context){
        // A fresh BookGiftParam with its default field values is sent, so callers cannot change
        // what this request carries.
        BookGiftParam param = new BookGiftParam();
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.freeBookActivityUrl);
        request.setListener(listener);
        // This method parses into ChargeGiftResult, the same class as chargeGift, even though it
        // calls a different URL.
        request.setPolicy(new JsonResultParser(ChargeGiftResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }

    /**
     * 领取免费书籍礼包
     */
    public static boolean getBookGiftInfo(HttpResponseListener<HttpBaseResult> listener, Context context,
                                          GetBookGiftParam param){
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.freeBookUrl);
        request.setListener(listener);
        // The response is parsed only as the base result type, so the listener receives no
        // gift-specific subclass.
        request.setPolicy(new JsonResultParser(HttpBaseResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }

    /**
     * 获取用户礼包
     */
    public static boolean getUserGift(HttpResponseListener<UserGiftResult> listener, Context context){
        // Only a plain HttpBaseParam is serialized, so the body carries just the base parameter
        // fields.
        HttpBaseParam param = new HttpBaseParam();
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.activityListAltUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(UserGiftResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }
}
