/*
 * Holds one error message, which setMessage can replace; isNetworkUnavailable compares it
 * case-insensitively with NETWORK_UNAVAILABLE_ERROR, so "network_unavailable" also matches while a
 * null message does not.
 */
package com.zaldeto.baselib.utils.network.common.error;

/**
 * 错误信息封装类Model
 * 
 */
public class ErrorInfo {
    /**
     * 服务器数据错误
     */
    public static final String DATA_FORMAT_ERROR_TYPE = "DATA_FORMAT_ERROR";
    /**
     * 网络不可用错误
     */
    public static final String NETWORK_UNAVAILABLE_ERROR = "NETWORK_UNAVAILABLE";

    /**
     * 错误消息
     */
    private String message;

    public ErrorInfo(String msg) {
        message = msg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String errorMessage) {
        message = errorMessage;
    }

    public boolean isNetworkUnavailable() {
        return NETWORK_UNAVAILABLE_ERROR.equalsIgnoreCase(message);
    }
}
