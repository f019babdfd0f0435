/*
 * Builds login requests for two sign-in routes, a third-party exchange of code, openId and appid,
 * and a phone-number plus verification-code login, and hands each to AccountApi with the caller's
 * listener. Both methods fill the same block of app and device details, such as version, device
 * and subscriber ids, OS version, IP and MAC address, brand, model, screen size and language, read
 * at call time. Results come back only through the supplied HttpResponseListener; nothing is
 * stored here.
 */
package com.zaldeto.reader.me.account;

import android.content.Context;

import com.zaldeto.baselib.utils.DeviceUtils3;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.codec.RotUrlCodec;
import com.zaldeto.reader.me.mapping.LoginByMobileParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;
import com.zaldeto.reader.me.mapping.LoginByThirdParam;
import com.zaldeto.reader.me.mapping.LoginByThirdResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录的控制器
 * 
 */
public class LoginManager{

	/**
	 * Integer status codes grouped under a source-retention annotation type, so the annotation is
	 * dropped at compile time and only the constant values remain usable.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LoginStatus {

		public static final int TYPE_NONE = 0;
		public static final int TYPE_FIRST = 1;
		public static final int TYPE_SECOND = 2;
		public static final int TYPE_THIRD = 3;
		public static final int TYPE_FOURTH = 4;
		public static final int INVALID = -1;
	}
	/**
	 * The three third-party values are copied into the parameter unchanged; the context serves
	 * both for reading device data and for issuing the request.
	 */
	public void  loginByThird(HttpResponseListener<LoginByThirdResult> listener ,Context context,String code,String openId,String appid){
		LoginByThirdParam param = new LoginByThirdParam();
		param.code = code;
		param.openid = openId;
		param.appid = appid;
		param.versionName = UiHelper.getVersionName(context);
		// 设备信息属性
		param.imei = DeviceUtils4.getDeviceId(context);
		param.imsi = DeviceUtils3.getSubscriberId(context);
		// osType is fixed at 0 in both login methods.
		param.osType = 0;
		param.osVersion = DeviceUtils4.getSystemVersion();
		param.ipAddr = DeviceUtils3.getIpAddress(context);
		param.macAddr = DeviceUtils4.getMacAddress();
		param.brand = DeviceUtils4.getBrand();
		param.model = DeviceUtils4.getModel();
		param.screenWidth = DeviceUtils4.getScreenWidth(context);
		param.screenHeight = DeviceUtils4.getScreenHeight(context);
		param.lang = DeviceUtils4.getLanguage(context);
		AccountApi.loginByThird(listener, context, param);
	}
	/**
	 * @Description 使用手机号验证码直接登录手机版
	 *
	 * @param listener  请求回调监听
	 * @param context   上下文
	 * @param phonenum  手机号
	 * @param code 验证码
	 *
	 * */
	public void  loginByMobile(HttpResponseListener<LoginByMobileResult> listener ,Context context,String phonenum,String code){
		LoginByMobileParam param = new LoginByMobileParam();
		param.mobile = phonenum;
		// Unlike loginByThird, the code is not sent as entered but first passed through
		// RotUrlCodec.shortHashSuffix.
		param.code = RotUrlCodec.shortHashSuffix(code);
		param.versionName = UiHelper.getVersionName(context);
		// 设备信息属性
		param.imei = DeviceUtils4.getDeviceId(context);
		param.imsi = DeviceUtils3.getSubscriberId(context);
		param.osType = 0;
		param.osVersion = DeviceUtils4.getSystemVersion();
		param.ipAddr = DeviceUtils3.getIpAddress(context);
		param.macAddr = DeviceUtils4.getMacAddress();
		param.brand = DeviceUtils4.getBrand();
		param.model = DeviceUtils4.getModel();
		param.screenWidth = DeviceUtils4.getScreenWidth(context);
		param.screenHeight = DeviceUtils4.getScreenHeight(context);
		param.lang = DeviceUtils4.getLanguage(context);
		// Returns as soon as the request is handed off; success or failure reaches the listener
		// later.
		AccountApi.loginByMobile(listener, context, param);
	}
}
