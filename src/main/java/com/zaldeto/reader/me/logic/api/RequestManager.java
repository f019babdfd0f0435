package com.zaldeto.reader.me.logic.api;

import android.content.Context;

import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.LoginByMobileParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;

/**
 * Sends the phone-login requests of LoginByPhoneTwoActivity through AccountApi; the request is
 * the listener that gets the answer.
 */
public class RequestManager {

    public static boolean getMobileCode(HttpResponseListener<CommonNoDataResult> request, Context context, GetMobileCodeParam param) {
        return AccountApi.getMobileCode(request, context, param);
    }

    public static boolean loginByMobile(HttpResponseListener<LoginByMobileResult> request, Context context, LoginByMobileParam param) {
        return AccountApi.loginByMobile(request, context, param);
    }
}
