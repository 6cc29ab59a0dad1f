/*
 * Reveals the close button whenever a page finishes loading. It finds the button by its position
 * in the WebView's parent rather than by id, so that container's child order must not change.
 */
package com.dravonia.haitunpay;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the close button once the pay page has loaded.
 */
class PayWebViewClient extends WebViewClient {
    final HaiTunWebPayActivity activity;

    PayWebViewClient(HaiTunWebPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 关闭按钮是WebView之后加入容器的第二个子view
        ((ViewGroup) view.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
    }
}
