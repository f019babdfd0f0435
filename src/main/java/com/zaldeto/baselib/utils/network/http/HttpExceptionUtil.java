/*
 * Turns network-layer exceptions into this module's 601–608 error codes and turns those codes into
 * localized message strings read from the application resources; exceptionToMessage logs the
 * exception and then chains the two steps.
 */
package com.zaldeto.baselib.utils.network.http;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.DebugLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

public class HttpExceptionUtil {
	public static final int ERR_CONNECT_TIMEOUT = 601;// 请求后台超时
	public static final int ERR_SOCKET_TIMEOUT = 602;// socket超时,获取响应超时
	public static final int ERR_UNKNOWN_HOST = 603;// 无法解析系统(DNs解析错误)
	public static final int ERR_JSON = 604; // json解析异常
	public static final int ERR_CONNECT = 605; //连接异常
	public static final int ERR_SERVER = 606; //服务器异常
	public static final int ERR_DNS = 607; //DNS错误
	public static final int ERR_SSL = 608; //ssl 异常
	
	/**
	 * Tests run top to bottom and the first match wins, so order matters: an SSLHandshakeException
	 * is also an IOException, so one whose message is exactly "Internal Server Error" or contains
	 * "DNS Lookup Failed" gets 606 or 607 rather than 608. Anything matching no test,
	 * HttpException included, falls to 601.
	 */
	public static int exceptionToCode(Exception e){
		int errorCode;
        if(e instanceof ConnectException) {
        	errorCode = ERR_CONNECT;
        }else if(e instanceof SocketTimeoutException) {
        	errorCode = ERR_SOCKET_TIMEOUT;
        }else if(e instanceof UnknownHostException) {
        	errorCode = ERR_UNKNOWN_HOST;
        }else if (e instanceof JSONException) {
        	errorCode = ERR_JSON;
        } else if (e instanceof IOException && "Internal Server Error".equals(e.getMessage())) {
            errorCode = ERR_SERVER;
        } else if (e instanceof IOException && e.getMessage()!=null && e.getMessage().contains("DNS Lookup Failed")) {
        	errorCode = ERR_DNS;
        } else if(e instanceof SSLHandshakeException) {
            errorCode = ERR_SSL;
        } else {            
            errorCode = ERR_CONNECT_TIMEOUT;
        }
        return errorCode;
    }
    public static String exceptionToMessage(Exception e){
    	DebugLog.error("HttpExceptionUtil", "transformExceptionToMessage e:" + e);
    	return codeToMessage(exceptionToCode(e));
    }
    /**
     * Codes without a case, such as ERR_UNKNOWN_HOST (603) or any HTTP status, fall to the default
     * no-network text; e.g. an UnknownHostException maps to 603 and so shows that default message.
     */
    public static String codeToMessage(int errNo) {
        String result = null ;
        DebugLog.error("HttpExceptionUtil", "transformErrNoToString no:" + errNo);
        switch (errNo) {
            case ERR_CONNECT_TIMEOUT:
                result = BaseApplication.getInstance().getString(R.string.http_connect_timeout_error);
                break;
            case ERR_SOCKET_TIMEOUT:
                result = BaseApplication.getInstance().getString(R.string.http_socket_timeout_error);
                break;
            case ERR_JSON:
                result = BaseApplication.getInstance().getString(R.string.http_json_exception);
                break;
            case ERR_DNS:
            	result = BaseApplication.getInstance().getString(R.string.http_dns_error);
            	break;
            case ERR_SSL:
            	result = BaseApplication.getInstance().getString(R.string.http_https_error);
            	break;
            case ERR_CONNECT:
            	result = BaseApplication.getInstance().getString(R.string.http_connect_exception);
            	break;
            // ERR_SERVER reuses the same string resource as ERR_JSON, so both codes show identical
            // text.
            case ERR_SERVER:
            	result = BaseApplication.getInstance().getString(R.string.http_json_exception);
            	break;
            default:
                result = BaseApplication.getInstance().getString(R.string.http_no_net_error);

        }
        return result ;
    }
}
