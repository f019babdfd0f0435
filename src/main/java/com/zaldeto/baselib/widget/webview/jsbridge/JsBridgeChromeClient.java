package com.zaldeto.baselib.widget.webview.jsbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Lets a page call Java through prompt(): a prompt whose message is
 * {"obj": interfaceName, "func": name, "arg": text} runs the public static method
 * name(WebView, String) of the interface class and answers with its result. Other prompts are
 * left to the WebView.
 */
public abstract class JsBridgeChromeClient extends WebChromeClient {
    private static final String TAG = "JsBridgeChromeClient";
    private final String interfaceName;
    private final Class<?> interfaceClass;

    protected JsBridgeChromeClient(String interfaceName, Class<?> interfaceClass) {
        this.interfaceName = interfaceName;
        this.interfaceClass = interfaceClass;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call = JsonUtils.parseJsonObject(message);
        if (call == null || !interfaceName.equals(call.getString("obj"))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try {
            Method method = interfaceClass.getMethod(call.getString("func"), WebView.class, String.class);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new NoSuchMethodException(method.getName() + " is not static");
            }
            Object answer = method.invoke(null, view, call.getString("arg"));
            result.confirm(answer == null ? "" : answer.toString());
        } catch (Exception e) {
            DebugLog.error(TAG, "call " + message + " failed: " + e);
            result.cancel();
        }
        return true;
    }
}
