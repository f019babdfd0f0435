package com.zaldeto.baselib.utils.network.common.callback;

import com.zaldeto.baselib.utils.network.common.ResultObject;

/**
 * 返回结果监听
 * 
 */
public interface ResultListener {
	
	/**
	 * 返回结果
	 * @param httpCode http响应code
	 * @param retCode 服务器响应响应code
	 * @param jsonObj  待解析数据
	 * @param ucResultObj 结果对象
	 */
	void onResult(int httpCode, int retCode, Object jsonObj, ResultObject ucResultObj);
	
}
