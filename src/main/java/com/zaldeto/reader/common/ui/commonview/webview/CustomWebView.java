/*
 * Provides a bridge-enabled WebView that, when built with the two-argument constructor used for
 * XML inflation, overlays a thin horizontal progress bar driven by ProgressWebChromeClient. The
 * other constructors add no bar and leave progressBar null.
 */
package com.zaldeto.reader.common.ui.commonview.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zaldeto.reader.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class CustomWebView extends BridgeWebView {

    public ProgressBar progressBar;

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal style with the app's drawable; ProgressWebChromeClient updates and hides it
        // as pages load.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Height is 5 raw pixels, not density-scaled; the width matches the web view.
        layoutParams.height = 5;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));
        addView(progressBar);
        setWebChromeClient(new ProgressWebChromeClient(progressBar));
    }

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
