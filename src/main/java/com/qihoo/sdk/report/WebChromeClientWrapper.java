/*
 * Wraps a WebView's chrome client in ChromeClientProxy, installs that proxy on the WebView and
 * turns on JavaScript there. The proxy is kept so callers can fetch it later.
 */
package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebChromeClientWrapper {

    private WebChromeClient chromeClient;

    public WebChromeClientWrapper(Context context, WebView webView, WebChromeClient client) {
        // The caller's client is wrapped, the proxy is installed on the WebView, and JavaScript is
        // enabled, in that order.
        chromeClient = new ChromeClientProxy(client, context);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public WebChromeClientWrapper(Context context, WebView webView) {
        // With no client given, a plain WebChromeClient is wrapped.
        this(context, webView, new WebChromeClient());
    }

    /**
     * Returns the installed proxy, not the client passed in.
     */
    public WebChromeClient getChromeClient() {
        return chromeClient;
    }
}
