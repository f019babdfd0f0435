/*
 * Integer result codes for interface responses, with two instance helpers: one tests for success
 * and one maps a code to a short message.
 */
package com.talsanor.im.config;

/**
 * Desc：接口返回码
 */
public class ResultCode {

    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 基础错误码
     * -1 ：未知错误
     * 1 ：操作失败
     * 2 ：用户未登录
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_FAIL = 1;
    public static final int ERROR_UNLOGIN = 2;
    public static final int CODE_BLACKLISTED = 110;
    public static final int CODE_NETWORK_UNAVAILABLE = 100000;
    public static final int CODE_RESEND_FAILED = 100001;
    public static final int CODE_100002 = 100002;

    public boolean isSuccess(int code) {
        return code == SUCCESS;
    }
    /**
     * Only ERROR_UNLOGIN yields "unlogin"; every other code, including SUCCESS, ERROR_UNKNOWN and
     * the blacklist and network codes, falls through to the default "fail".
     */
    public String getErrorMessage(int code) {
        String message = "fail";
        switch (code) {
            case ERROR_FAIL:
                message = "fail";
                break;
            case ERROR_UNLOGIN:
                message = "unlogin";
                break;
            default:
                break;
        }
        return message;
    }
}
