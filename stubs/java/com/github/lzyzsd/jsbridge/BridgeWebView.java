// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge, fork built on the Tencent X5
// WebView; not served by Maven Central). Messages travel as JSON: the page navigates to
// "yy://" + encoded {handlerName, data, callbackId} or {responseId, responseData}; native code answers
// through WebViewJavascriptBridge._handleMessageFromNative(json).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> pendingCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long nextCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler handlerName with data; function receives the page's reply. */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (function != null) {
                String callbackId = "JAVA_CB_" + (++nextCallbackId);
                pendingCallbacks.put(callbackId, function);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        // The message is sent at once, even before the page has loaded its bridge script; the
        // public JsBridge keeps such early messages in a startup queue and sends them after the
        // page has finished loading.
        dispatchToPage(message);
    }

    /** Handles one "yy://" URL from the page: a reply to callHandler, or a call of a native handler. */
    void handleBridgeUrl(String url) {
        try {
            // One message is read straight from the URL after the scheme; the public JsBridge
            // instead asks the page to flush its queue and reads a JSON array of messages from the
            // URL that comes back.
            JSONObject message = new JSONObject(Uri.decode(url.substring(SCHEME.length())));
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction function = pendingCallbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(message.optString("responseData", null));
                }
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            CallBackFunction reply = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        return;
                    }
                    dispatchToPage(response);
                }
            };
            BridgeHandler handler = handlers.get(message.optString("handlerName", ""));
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(message.optString("data", null), reply);
            }
        } catch (JSONException e) {
            // not a bridge message: ignored
        }
    }

    private void dispatchToPage(JSONObject message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");");
    }
}
