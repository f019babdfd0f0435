/*
 * Passes the phone login's two requests, sending the verification code and logging in, straight to
 * AccountApi. It returns AccountApi's boolean unchanged, and the answer arrives later through the
 * listener.
 */
package com.zaldeto.reader.me.logic.api;

import android.content.Context;

import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.LoginByMobileParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;

/**
 * Sends the phone-login requests of LoginByPhoneTwoActivity through AccountApi; the listener
 * gets the answer.
 */
public class RequestManager {

    /**
     * Asks for a verification code for the phone in param.
     */
    public static boolean getMobileCode(HttpResponseListener<CommonNoDataResult> listener, Context context, GetMobileCodeParam param) {
        return AccountApi.getMobileCode(listener, context, param);
    }

    /**
     * Logs in with the phone and the code held in param.
     */
    public static boolean loginByMobile(HttpResponseListener<LoginByMobileResult> listener, Context context, LoginByMobileParam param) {
        return AccountApi.loginByMobile(listener, context, param);
    }
}
