/*
 * A WebView that lays a thin horizontal progress bar over its top edge, routes JavaScript through
 * a bridge chrome client registered under the name "cyApp", and shows a bundled no-network page
 * when a load fails. The constructor builds the bar, adds it as a child at fixed coordinates, and
 * installs both clients. The chrome client moves the bar as the load progresses, and scrolling
 * moves the bar so it stays at the visible top. The URL of a failed page is kept in failedUrl so
 * reloadFailedUrl can retry it after the error page is shown.
 */
package com.zaldeto.baselib.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.zaldeto.baselib.R;
import com.zaldeto.baselib.widget.webview.jsbridge.JsBridgeChromeClient;
import com.zaldeto.baselib.widget.webview.jsbridge.JsBridgeInterface;

public class ProgressWebView extends WebView {

    private static final String JS_INTERFACE_NAME = "cyApp";
    private static final long LOAD_TIMEOUT_MS = 5000;
    private static final String NO_NETWORK_URL = "file:///android_asset/no_network.html";

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar uses the platform's horizontal style, so setProgress fills it on a scale of 0 to
        // 100.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The AbsoluteLayout params place the bar at x 0, y 0 with full width and a height of 5
        // pixels. onScrollChanged casts back to this type, so these params must stay
        // AbsoluteLayout ones.
        progressBar.setLayoutParams(
                new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0));
        Drawable drawable = getResources().getDrawable(R.drawable.progress_bar_bg);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        // The chrome client is an inner class so it can reach progressBar, which must already
        // exist at this point.
        setChromeClient(new ProgressChromeClient(JS_INTERFACE_NAME, JsBridgeInterface.class));
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The bundled error page is never recorded. A failure while showing it therefore
                // cannot make reloadFailedUrl retry the error page itself.
                if (!NO_NETWORK_URL.equals(failingUrl)) {
                    failedUrl = failingUrl;
                }
                showNoNetworkPage();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
    }

    private ProgressBar progressBar;

    private String failedUrl;

    private void showNoNetworkPage() {
        // The current content is first replaced by an empty HTML document, and then the asset page
        // is loaded.
        ProgressWebView.this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        ProgressWebView.this.loadUrl(NO_NETWORK_URL);
    }

    public void reloadFailedUrl() {
        // Nothing happens until a load has failed with a URL other than the error page.
        if (!TextUtils.isEmpty(failedUrl)) {
            loadUrl(failedUrl);
        }
    }

    public void setChromeClient(JsBridgeChromeClient client) {
        super.setWebChromeClient(client);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        super.postUrl(url, postData);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void postUrlWithoutBody(String url) {
        // Passes a null body to WebView.postUrl.
        postUrl(url, null);
    }

    public class ProgressChromeClient extends JsBridgeChromeClient {

        public ProgressChromeClient(String jsInterfaceName, Class jsInterfaceClass) {
            super(jsInterfaceName, jsInterfaceClass);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again, so a new load makes it
            // reappear.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }

    // Keeps the progress bar pinned to the visible top edge while the page scrolls
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams layoutParams =
                (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Setting x and y to the scroll offsets keeps the bar at the top of the screen instead of
        // letting it scroll away with the content. For example, t = 300 after scrolling down 300
        // pixels.
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
