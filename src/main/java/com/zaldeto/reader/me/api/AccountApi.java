/*
 * Sends each account-related request (device and push registration, session refresh, third-party
 * and mobile login, verification codes, phone and third-party binding, profile update, logout,
 * recharge plans, payment and level info) through one static method per endpoint. Every method
 * takes the same path. It serialises the param with JsonUtils, builds an HttpRequest for a fixed
 * ServerUrls field, attaches the caller's listener and a JsonResultParser for the expected result
 * class, then passes the request and body to the HttpExecutor got from the context. The methods
 * keep no shared state and need no call order among themselves.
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
import com.zaldeto.reader.me.mapping.BindMobileParam;
import com.zaldeto.reader.me.mapping.BindMobileResult;
import com.zaldeto.reader.me.mapping.BindThirdParam;
import com.zaldeto.reader.me.mapping.BindThirdResult;
import com.zaldeto.reader.me.mapping.CheckMobileCodeParam;
import com.zaldeto.reader.me.mapping.CheckMobileCodeResult;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.GetQiHooUserInfoResult;
import com.zaldeto.reader.me.mapping.GetRechargePlanListResult;
import com.zaldeto.reader.me.mapping.GetUserLevelInfoResult;
import com.zaldeto.reader.me.mapping.LoginByMobileParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;
import com.zaldeto.reader.me.mapping.LoginByThirdParam;
import com.zaldeto.reader.me.mapping.LoginByThirdResult;
import com.zaldeto.reader.me.mapping.ModifyMobileParam;
import com.zaldeto.reader.me.mapping.ModifyMobileResult;
import com.zaldeto.reader.me.mapping.PushDataResult;
import com.zaldeto.reader.me.mapping.RechargeMoneyParam;
import com.zaldeto.reader.me.mapping.RechargeMoneyResult;
import com.zaldeto.reader.me.mapping.RefreshSessionResult;
import com.zaldeto.reader.me.mapping.RegisterDeviceParam;
import com.zaldeto.reader.me.mapping.RegisterPushPlatformParam;
import com.zaldeto.reader.me.mapping.ThirdBindInfoResult;
import com.zaldeto.reader.me.mapping.UnBindThirdParam;
import com.zaldeto.reader.me.mapping.UpdateInfoParam;
import com.zaldeto.reader.me.mapping.UpdateInfoResult;

/**
 * The class holds only static methods and no fields, so it is never instantiated. Each call builds
 * a new HttpRequest, so no request object is reused between calls.
 */
public class AccountApi {

    /**
     * 注册设备
     */
    public static boolean registerDevice(HttpResponseListener<CommonNoDataResult> listener, Context context, RegisterDeviceParam param) {
        // The param is turned into a string before the request exists, and that string is the body
        // passed to execute below. Changes made to the param object after this point are therefore
        // not sent.
        String data = JsonUtils.toJsonString(param);

        // The endpoint is read from the static ServerUrls field at call time, so whatever that
        // field holds when this runs is the address used.
        HttpRequest request = new HttpRequest(ServerUrls.registerDeviceUrl);
        request.setListener(listener);
        // The parser is bound to CommonNoDataResult, the same class getMobileCode and logout use.
        // The listener's type argument must match the class given here.
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        // The request and the body are handed over together, and the executor's boolean is
        // returned unchanged. Any parsed server answer can only reach the caller through the
        // listener set above, never through this return value.
        return executor.execute(request, data);
    }

    /**
     * 注册推送平台信息
     */
    public static boolean registerPushPlatform(HttpResponseListener<PushDataResult> listener, Context context, RegisterPushPlatformParam param) {
        String data = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.pushRegisterUrl);
        request.setListener(listener);
        // Registration parses into PushDataResult. confirmPushPlatform below sends the same param
        // class and expects the same result class.
        request.setPolicy(new JsonResultParser(PushDataResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * Differs from registerPushPlatform only in posting to pushConfirmUrl. Nothing in this method
     * checks that registration was called first.
     */
    public static boolean confirmPushPlatform(HttpResponseListener<PushDataResult> listener, Context context, RegisterPushPlatformParam param) {
        String data = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.pushConfirmUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(PushDataResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 刷新session
     */
    public static boolean refreshSession(HttpResponseListener<RefreshSessionResult> listener, Context context, HttpBaseParam param) {
        String data = JsonUtils.toJsonString(param);

        // The param is declared as the base HttpBaseParam, so no dedicated param class is needed
        // for a session refresh. The reply parses into RefreshSessionResult.
        HttpRequest request = new HttpRequest(ServerUrls.refreshSessionUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RefreshSessionResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        第三方登录
     */
    public static boolean loginByThird(HttpResponseListener<LoginByThirdResult> listener, Context context, LoginByThirdParam param) {
        String data = JsonUtils.toJsonString(param);

        // Third-party login goes to thirdPartyLoginUrl, and the reply parses into
        // LoginByThirdResult.
        HttpRequest request = new HttpRequest(ServerUrls.thirdPartyLoginUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(LoginByThirdResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        手机快速登录
     */
    public static boolean loginByMobile(HttpResponseListener<LoginByMobileResult> listener, Context context, LoginByMobileParam param) {
        String data = JsonUtils.toJsonString(param);

        // Mobile login posts to quickLoginUrl rather than to a URL named after the method.
        HttpRequest request = new HttpRequest(ServerUrls.quickLoginUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(LoginByMobileResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        获取验证码
     */
    public static boolean getMobileCode(HttpResponseListener<CommonNoDataResult> listener, Context context, GetMobileCodeParam param) {
        String data = JsonUtils.toJsonString(param);

        // A code request expects no payload beyond CommonNoDataResult. Checking the code is a
        // separate call with its own param and result classes.
        HttpRequest request = new HttpRequest(ServerUrls.mobileCodeUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        校验验证码
     */
    public static boolean checkMobileCode(HttpResponseListener<CheckMobileCodeResult> listener, Context context, CheckMobileCodeParam param) {
        String data = JsonUtils.toJsonString(param);

        // The check call parses into CheckMobileCodeResult, so its listener must be typed to that
        // class, not to the no-data result used when requesting a code.
        HttpRequest request = new HttpRequest(ServerUrls.checkMobileCodeUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(CheckMobileCodeResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        绑定手机
     */
    public static boolean bindMobile(HttpResponseListener<BindMobileResult> listener, Context context, BindMobileParam param) {
        String data = JsonUtils.toJsonString(param);

        // Binding a phone and modifying it (next method) use separate endpoints, params and result
        // classes, so a listener written for one cannot be reused for the other.
        HttpRequest request = new HttpRequest(ServerUrls.bindMobileUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BindMobileResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        修改手机
     */
    public static boolean modifyMobile(HttpResponseListener<ModifyMobileResult> listener, Context context, ModifyMobileParam param) {
        String data = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.modifyMobileUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(ModifyMobileResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        获取第三方绑定信息
     */
    public static boolean getThirdBindInfo(HttpResponseListener<ThirdBindInfoResult> listener, Context context, HttpBaseParam param) {
        String data = JsonUtils.toJsonString(param);

        // The binding-info query sends only a base param and parses into ThirdBindInfoResult.
        HttpRequest request = new HttpRequest(ServerUrls.thirdInfoUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(ThirdBindInfoResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        绑定第三方
     */
    public static boolean bindThird(HttpResponseListener<BindThirdResult> listener, Context context, BindThirdParam param) {
        String data = JsonUtils.toJsonString(param);

        // Binding posts BindThirdParam to bindThirdUrl.
        HttpRequest request = new HttpRequest(ServerUrls.bindThirdUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BindThirdResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        解绑第三方
     */
    public static boolean unbindThird(HttpResponseListener<BindThirdResult> listener, Context context, UnBindThirdParam param) {
        String data = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.unbindThirdUrl);
        request.setListener(listener);
        // Unbinding parses into BindThirdResult, the same result class as bindThird, so one
        // listener type serves both calls even though their param classes differ.
        request.setPolicy(new JsonResultParser(BindThirdResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 更新个人信息
     */
    public static boolean updateInfo(HttpResponseListener<UpdateInfoResult> listener, Context context, UpdateInfoParam param) {
        String data = JsonUtils.toJsonString(param);

        // Profile updates go to modifyUserInfoUrl and parse into UpdateInfoResult.
        HttpRequest request = new HttpRequest(ServerUrls.modifyUserInfoUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(UpdateInfoResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 注销，退出
     */
    public static boolean logout(HttpResponseListener<CommonNoDataResult> listener, Context context, HttpBaseParam param) {
        // This always posts to ServerUrls.logoutUrl, whatever the param carries.
        String data = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.logoutUrl);
        request.setListener(listener);
        // Logout expects only the no-data result, the same class as registerDevice and
        // getMobileCode.
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 获取充值计划列表
     */
    public static boolean getRechargePlanList(HttpResponseListener<GetRechargePlanListResult> listener, Context context, HttpBaseParam param) {
        String data = JsonUtils.toJsonString(param);

        // The plan list comes from chargeInfoUrl with only a base param, while the actual charge
        // in rechargeMoney below posts to appChargeUrl with its own param.
        HttpRequest request = new HttpRequest(ServerUrls.chargeInfoUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetRechargePlanListResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 充值
     */
    public static boolean rechargeMoney(HttpResponseListener<RechargeMoneyResult> listener, Context context, RechargeMoneyParam param) {
        String data = JsonUtils.toJsonString(param);

        // The payment request parses into RechargeMoneyResult.
        HttpRequest request = new HttpRequest(ServerUrls.appChargeUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RechargeMoneyResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 获取用户等级信息
     */
    public static boolean getUserLevelInfo(HttpResponseListener<GetUserLevelInfoResult> listener, Context context, HttpBaseParam param) {
        String data = JsonUtils.toJsonString(param);

        // Level info needs only the base param and parses into GetUserLevelInfoResult.
        HttpRequest request = new HttpRequest(ServerUrls.userLevelUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetUserLevelInfoResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        获取奇虎用户信息
     */
    public static boolean getQiHooUserInfo(HttpResponseListener<GetQiHooUserInfoResult> listener, Context context) {
        // This is the only method here without a param argument. It serialises a freshly built
        // HttpBaseParam, so the body carries only what that default object holds.
        String data = JsonUtils.toJsonString(new HttpBaseParam());

        // The endpoint is ServerUrls.mobileSuggestUrl, not a field named after the method.
        HttpRequest request = new HttpRequest(ServerUrls.mobileSuggestUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetQiHooUserInfoResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }
}
