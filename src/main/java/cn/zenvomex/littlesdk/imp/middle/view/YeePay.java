/*
 * Shows a payment page whose URL comes in the url intent extra, with a progress bar that hides
 * when loading reaches 100. After each page finishes, injected JavaScript passes the page body
 * HTML to the Handler bridge, which shows it in an AlertDialog. The back key steps back through
 * WebView history, and once no history is left it returns result code 20 and finishes.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class YeePay extends Activity {
	WebView yeepayView;
	ProgressBar pb;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getResources().getIdentifier("ggodyeelayout", "layout", this.getPackageName()));
		pb = (ProgressBar) this.findViewById(getResources().getIdentifier("ggod_pb", "id", this.getPackageName()));
		pb.setMax(100);
		yeepayView = (WebView) this.findViewById(getResources().getIdentifier("yeepaywebview", "id", this.getPackageName()));
		yeepayView.loadUrl(this.getIntent().getStringExtra("url"));
		WebSettings webSettings = yeepayView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Registered as window.handler, which the script injected in onPageFinished calls.
		yeepayView.addJavascriptInterface(new Handler(), "handler");
		
		yeepayView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every page finish, so each loaded page opens a dialog showing its HTML.
				view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
				super.onPageFinished(view, url);
			}
			
		});
		yeepayView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				if (newProgress == 100) {
	                   pb.setVisibility(View.GONE);
	              }
			}
			
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (this.yeepayView.canGoBack()) {
			yeepayView.goBack();
			return true;
		}
		// Reached only when no history is left; result code 20 goes back to the caller with an
		// empty Intent.
		Intent i = new Intent();
		setResult(20, i);
		this.finish();
		return false;
	}

	class Handler{
		@JavascriptInterface
		public void show(String htm){
			new AlertDialog.Builder(YeePay.this).setMessage(htm).create().show();
		}
	}
}
