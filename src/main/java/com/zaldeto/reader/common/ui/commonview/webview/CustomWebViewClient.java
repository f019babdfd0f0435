/*
 * Bridge web view client that logs every URL it is asked about and, on API level 19 and below,
 * swallows the bridge's BRIDGE_LOADED URL instead of passing it on.
 */
package com.zaldeto.reader.common.ui.commonview.webview;

import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

public class CustomWebViewClient extends BridgeWebViewClient {

    public CustomWebViewClient(CustomWebView webView) {
        super(webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.error("shouldOverrideUrlLoading", "url:" + url);

        // Returning true marks the URL handled so the view does not load it; other URLs and newer
        // versions go to the bridge client.
        if (!TextUtils.isEmpty(url) && url.contains("BRIDGE_LOADED") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);

        }
    }

    /**
     * Cancels the request through the handler, so the page with the certificate error does not
     * continue loading.
     */
    public void cancelSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
