/*
 * Holds a failed request's status code and a reason text that can be replaced later, plus the
 * request that failed, which may be absent. Only the network-unavailable code has its own check.
 */
package com.zaldeto.baselib.utils.network.http.mapping;

import com.zaldeto.baselib.utils.network.http.HttpRequest;

/**
 * A failed request: the server's status (or a local code: 20001 network unavailable, 20002 data
 * format error, 1 HTTP/IO failure), the reason shown to the user, and the request.
 */
public class HttpBaseFailedResult {
    /**
     * Reason texts meant for display to the user, one for each local failure case.
     */
    public static final String FAILED_REASON_NETWORK_UNAVAILABLE = "网络不可用";
    public static final String FAILED_REASON_DATA_FORMAT_ERROR = "数据格式错误";
    public static final int STATUS_NETWORK_UNAVAILABLE = 20001;

    private int statusCode;
    private String reason;
    private HttpRequest request;

    public HttpBaseFailedResult(int statusCode, String reason) {
        this(statusCode, reason, null);
    }

    /**
     * The two-argument form passes null here, so code that reads getRequest must allow for a
     * missing request.
     */
    public HttpBaseFailedResult(int statusCode, String reason, HttpRequest request) {
        this.statusCode = statusCode;
        this.reason = reason;
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public HttpRequest getRequest() {
        return request;
    }

    /**
     * True only for the local code 20001, not for server statuses or the other local codes.
     */
    public boolean isNetworkUnavailable() {
        return statusCode == STATUS_NETWORK_UNAVAILABLE;
    }

    @Override
    public String toString() {
        return "{statusCode=" + statusCode + ", reason='" + reason + "'}";
    }
}
