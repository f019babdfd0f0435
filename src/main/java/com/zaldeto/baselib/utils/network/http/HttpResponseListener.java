/*
 * Adapts the raw network callback into typed success and failure callbacks delivered on the main
 * thread. onResult sorts each outcome by retCode and by the parsed result's status, and sendResult
 * or sendFailure post a message to a main-looper Handler, whose handleMessage calls
 * ResponseCallback. Because delivery goes through that Handler, onResult may be invoked from a
 * worker thread while callbacks still run on the UI thread in posting order.
 */
package com.zaldeto.baselib.utils.network.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.callback.HttpCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.Map;

public class HttpResponseListener<T extends HttpBaseResult> implements HttpCallback {
    private static final String TAG = "HttpRequestListener";
    
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    
    private ResponseCallback<T> responseCallback = null;
    private Class<T> resultClass = null; 
    
    public HttpResponseListener(Class<T> resultClass, ResponseCallback<T> callback) {
        this.resultClass = resultClass;
        this.responseCallback = callback;
    }
    
    /**
     * Bound to the main looper rather than the creating thread, so the listener can be built off
     * the UI thread; a null callback only logs an error.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_SUCCESS: {
                if (responseCallback != null) {
                    responseCallback.onSuccessResponse((T) msg.obj);
                } else {
                    DebugLog.error(TAG, "handleMessage error: mResponseListener is null");
                }
                break;
                }
            case MSG_FAILURE: {
                if (responseCallback != null) {
                    responseCallback.onFailedResponse((HttpBaseFailedResult) msg.obj);
                } else {
                    DebugLog.error(TAG, "handleMessage error: mResponseListener is null");
                }
                break;
                }
            }
        }
    };

    @Override
    public void onResult(String url, int retCode, Object response, int httpCode, HttpRequest request, Map<String, String> headers) {
        // 4: 网络不可用, 0: 请求成功
        if(retCode == 4) {
            sendFailure(HttpBaseFailedResult.STATUS_NETWORK_UNAVAILABLE, HttpBaseFailedResult.FAILED_REASON_NETWORK_UNAVAILABLE, request);
        } else if (retCode == 0) {
            // resultClass must be non-null here; a null response or one of another class fails
            // isInstance and is reported as status 20002, data format error.
            if (response != null && resultClass.isInstance(response)) {
                final T result = (T) response;
                if (result.status == 0) {
                    sendResult(response);
                } else {
                    // Status 10001 additionally runs HttpExecutor.handleStatusMessage on the main
                    // thread; it is posted before the failure message on the same queue, so it
                    // runs before onFailedResponse.
                    if (result.status == 10001) {
                        handler.post(new Runnable () {

                            @Override
                            public void run() {
                                HttpExecutor.handleStatusMessage(result.msg);
                            }
                            
                        });

                    }
                    sendFailure(result.status, result.msg, request);
                }
            } else {
                sendFailure(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR, request);
            }
        } else {
            // Any other retCode becomes status 1 with the response text as content; a null
            // response yields the content "null".
            sendFailure(1, String.valueOf("" + response), request);
        }
    }
    
    private void sendResult(Object result) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_SUCCESS;
        msg.obj = result;
        handler.sendMessage(msg);
    }
    
    private void sendFailure(int statusCode, String content, HttpRequest request) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_FAILURE;
        msg.obj = new HttpBaseFailedResult(statusCode, content, request);
        handler.sendMessage(msg);
        
        DebugLog.error(TAG, content);
    }
    
    public static interface ResponseCallback<T> {
        public void onSuccessResponse(T response);
        public void onFailedResponse(HttpBaseFailedResult failure);
    }

}
