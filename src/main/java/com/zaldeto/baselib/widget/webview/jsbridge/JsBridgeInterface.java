package com.zaldeto.baselib.widget.webview.jsbridge;

/**
 * The methods a page in a ProgressWebView may call through the bridge: public static methods
 * taking (WebView, String) and returning a String. The app's pages call none yet.
 */
public final class JsBridgeInterface {
    private JsBridgeInterface() {
    }
}
