/*
 * Shows a payment page whose URL arrives in the PAY_URL intent extra, and finishes at once when
 * that extra is missing or empty. The layout is built in code as a FrameLayout stacking a
 * full-size WebView, a hidden close button and a thin progress bar pinned to the top.
 * PayChromeClient and PayWebViewClient receive this activity, and the close button's
 * CloseClickListener is attached after loading starts.
 */
package com.dravonia.haitunpay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dravonia.haitunpay.ui.LoadingIndicator;

/**
 * 网页支付的类，使用webview
 */
public class HaiTunWebPayActivity extends Activity {
    LoadingIndicator progressBar;
    AlphaAnimation fadeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("PAY_URL");
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            // Fades from fully opaque to transparent over 500 ms; it is prepared here but not
            // started in onCreate.
            fadeAnimation = new AlphaAnimation(1, 0);  //前一个参数表示初始透明度，后一个参数表示结束的时候透明度
            fadeAnimation.setDuration(500);

            FrameLayout container = new FrameLayout(this);
            container.setBackgroundColor(Color.WHITE);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            WebView webView = new WebView(this);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // JavaScript and DOM storage are turned on; with them off, pages that rely on scripts
            // or local storage would not work.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(webViewClient);
            container.addView(webView);

            // Example: on a screen with density 2.0 the button is 120 by 96 pixels; the int cast
            // drops fractional pixels.
            int sw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            int sh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            Button closeBtn = new Button(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sw, sh);
            closeBtn.setLayoutParams(params);
            closeBtn.setText("关闭");
            closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            closeBtn.setTextColor(Color.parseColor("#00AAEE"));
            closeBtn.setBackgroundColor(Color.TRANSPARENT);
            // Hidden at first; onCreate itself never makes it visible.
            closeBtn.setVisibility(View.GONE);
            container.addView(closeBtn);

            // The bar is 5 dp tall, for example 15 px at density 3.0.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            progressBar = new LoadingIndicator(this);
            progressBar.setIndeterminate(false);
            progressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
            progressBar.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
            progressParams.gravity = Gravity.TOP;//放置到最顶部，实现嵌入
            progressBar.setLayoutParams(progressParams);
            // Added last, so it is drawn above the WebView, because FrameLayout draws later
            // children on top.
            container.addView(progressBar);

            setContentView(container);

            // Both clients were set before this call, so they receive the page's first load
            // events.
            webView.loadUrl(url);

            closeBtn.setOnClickListener(new CloseClickListener(this));
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so both clients already exist
     * when onCreate assigns them to the WebView.
     */
    private WebChromeClient chromeClient = new PayChromeClient(this);

    private WebViewClient webViewClient = new PayWebViewClient(this);


}
