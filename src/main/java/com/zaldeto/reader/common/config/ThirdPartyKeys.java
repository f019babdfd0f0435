/*
 * Holds app identifiers and credentials for the external login, payment, SDK and push services as
 * compile-time constants. Java inlines such values into every class that reads them, so a change
 * takes effect only after those classes are recompiled.
 */
package com.zaldeto.reader.common.config;

public class ThirdPartyKeys {
	/**微信接口的AppId*/
	public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
	
	/**微信接口的App Secret*/
	public static final String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
	
	/**QQ接口的AppId*/
	public static final String qqAppId = "YOUR_QQ_APP_ID";
	
	/**QQ接口的App Key*/
	public static final String qqAppKey = "YOUR_QQ_APP_KEY";
	
	/**微博接口的AppId*/
	public static final String weiboAppId = "YOUR_WEIBO_APP_ID";
	
	/**微博接口的App Secret*/
	public static final String weiboAppSecret = "YOUR_WEIBO_APP_SECRET";
	
	/**SDK平台的APP ID*/
	public static final String sdkAppId = "YOUR_SDK_APP_ID";
	
	/**SDK平台的APP KEY*/
	public static final String sdkAppKey = "YOUR_SDK_APP_KEY";
	
	public static final String sdkSecretToken = "YOUR_SDK_SECRET_TOKEN";
	
	public static final String sdkProjectName = "YOUR_SDK_PROJECT_NAME";
	
	/**
	 * This fully qualified class name is a plain string, so renaming or moving the main activity
	 * class does not update it.
	 */
	public static final String mainActivityName = "com.zaldeto.reader.common.MainActivity";
	
	public static final String pushAppId = "YOUR_PUSH_APP_ID";
	
	public static final String pushAppKey = "YOUR_PUSH_APP_KEY";
	
	public static final String pushAppSecret = "YOUR_PUSH_APP_SECRET";
}
