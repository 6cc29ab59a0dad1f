/*
 * Mirrors the pay page's load progress into the activity's progress bar. Below 100 the bar is
 * shown again; at 100 it fades out and hides, so each new page load brings it back.
 */
package com.dravonia.haitunpay;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress in the activity's progress bar.
 */
class PayChromeClient extends WebChromeClient {
    final HaiTunWebPayActivity activity;

    PayChromeClient(HaiTunWebPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress values run from 0 to 100, and the bar receives each one before the show or hide
        // decision.
        activity.progressBar.setProgress(newProgress);
        // 加载完成后淡出隐藏，新页面加载时再显示
        if (newProgress >= 100) {
            activity.progressBar.startAnimation(activity.fadeAnimation);
            activity.progressBar.hide();
        } else {
            activity.progressBar.show();
        }
    }
}
