/*
 * Drives a progress bar from page load progress: shown and updated below 95, hidden from 95
 * upward.
 */
package com.zaldeto.reader.common.ui.commonview.webview;

import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class ProgressWebChromeClient extends WebChromeClient {
    /**
     * The bar hides at 95 instead of 100. Example: 60 shows the bar at 60, 97 hides it, and a
     * later 10 shows it again.
     */
    private static final int PROGRESS_COMPLETE = 95;
    private ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(newProgress >= PROGRESS_COMPLETE) {
            progressBar.setVisibility(View.GONE);
        } else {
            if(progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
