/*
 * Static helpers that each fetch one kind of wallet or ticket record from the server. Every method
 * follows the same steps: it turns the parameter object into a JSON string, builds an HttpRequest
 * for one fixed ServerUrls endpoint, attaches the caller's listener and a JsonResultParser for
 * that call's result class, and then hands the request and body to the HttpExecutor for the given
 * Context. The class keeps no state, so the calls are independent and can be made in any order.
 */
package com.zaldeto.reader.me.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.GetBookTicketDetailParam;
import com.zaldeto.reader.me.mapping.GetBookTicketDetailResult;
import com.zaldeto.reader.me.mapping.GetBuyRoseRecordParam;
import com.zaldeto.reader.me.mapping.GetBuyRoseRecordResult;
import com.zaldeto.reader.me.mapping.GetConsumeRecordParam;
import com.zaldeto.reader.me.mapping.GetConsumeRecordResult;
import com.zaldeto.reader.me.mapping.GetMyWalletInfoResult;
import com.zaldeto.reader.me.mapping.GetRechargeRecordParam;
import com.zaldeto.reader.me.mapping.GetRechargeRecordResult;
import com.zaldeto.reader.me.mapping.GetRecommendTicketDetailResult;
import com.zaldeto.reader.me.mapping.GetRecommendTicketRemainResult;

/**
 * The class has no fields or constructor, so callers use only its static methods.
 */
public class WalletRecordApi {

    /**
     * 获取我的钱包数据
     */
    public static boolean getMyWalletInfo(HttpResponseListener<GetMyWalletInfoResult> listener,
                                          Context context, HttpBaseParam param) {
        // Only the JSON form of the parameter object is sent, so the request body carries whatever
        // fields JsonUtils writes for that object.
        String reqdata = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.userBalanceUrl);
        request.setListener(listener);
        // The class literal given to the parser is separate from the listener's type argument.
        // When either one changes, keep the two in step so the parsed object matches what the
        // listener expects.
        request.setPolicy(new JsonResultParser(GetMyWalletInfoResult.class));
        // The caller gets back the executor's boolean right away. The parsed result reaches the
        // caller only through the listener that was set above.
        return HttpExecutor.getInstance(context).execute(request, reqdata);

    }

    /**
     * 获取书券消费记录
     */
    public static boolean getBookTicketDetail(HttpResponseListener<GetBookTicketDetailResult> listener,
                                              Context context, GetBookTicketDetailParam param) {
        String reqdata = JsonUtils.toJsonString(param);

        // The book-ticket records use userBalanceAltUrl, which is a different endpoint from the
        // userBalanceUrl used for the wallet summary.
        HttpRequest request = new HttpRequest(ServerUrls.userBalanceAltUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetBookTicketDetailResult.class));
        return HttpExecutor.getInstance(context).execute(request, reqdata);

    }


    /**
     * 获取充值记录
     */
    public static boolean getRechargeRecord(HttpResponseListener<GetRechargeRecordResult> listener,
                                            Context context, GetRechargeRecordParam param) {
        String reqdata = JsonUtils.toJsonString(param);

        // Recharge records are fetched from chargeLogUrl, and the paging or filter fields come
        // from GetRechargeRecordParam.
        HttpRequest request = new HttpRequest(ServerUrls.chargeLogUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetRechargeRecordResult.class));
        return HttpExecutor.getInstance(context).execute(request, reqdata);

    }

    /**
     * 获取推荐票剩余张数
     */
    public static boolean getRecommendTicketRemain(HttpResponseListener<GetRecommendTicketRemainResult> listener,
                                                   Context context, HttpBaseParam param) {
        // This call and the recommend-ticket detail call below both send a plain HttpBaseParam.
        // They differ only in endpoint and result class.
        String reqdata = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.ticketRemainUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetRecommendTicketRemainResult.class));
        return HttpExecutor.getInstance(context).execute(request, reqdata);

    }

    /**
     * 获取推荐票明细
     */
    public static boolean getRecommendTicketDetail(HttpResponseListener<GetRecommendTicketDetailResult> listener,
                                                   Context context, HttpBaseParam param) {
        String reqdata = JsonUtils.toJsonString(param);

        // The detail list uses ticketDetailUrl, while the remaining-count call above uses
        // ticketRemainUrl.
        HttpRequest request = new HttpRequest(ServerUrls.ticketDetailUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetRecommendTicketDetailResult.class));
        return HttpExecutor.getInstance(context).execute(request, reqdata);

    }

    /**
     * 获取书币、书钻消费记录
     */
    public static boolean getConsumeRecord(HttpResponseListener<GetConsumeRecordResult> listener,
                                                   Context context, GetConsumeRecordParam param) {
        String reqdata = JsonUtils.toJsonString(param);

        // Consumption records are read from payLogUrl.
        HttpRequest request = new HttpRequest(ServerUrls.payLogUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetConsumeRecordResult.class));
        return HttpExecutor.getInstance(context).execute(request, reqdata);

    }

    /**
     * 鲜花购买记录
     */
    public static boolean getBuyRoseRecord(HttpResponseListener<GetBuyRoseRecordResult> listener,
                                           Context context, GetBuyRoseRecordParam param) {
        String reqdata = JsonUtils.toJsonString(param);

        // Rose purchase records come from dealsUrl and are parsed into GetBuyRoseRecordResult.
        HttpRequest request = new HttpRequest(ServerUrls.dealsUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetBuyRoseRecordResult.class));
        return HttpExecutor.getInstance(context).execute(request, reqdata);

    }


}
