/*
 * Shows the terms page in a WebView that loads a fixed address when the view is built, with a
 * close button that finishes the activity. Every lifecycle hook is empty or returns false.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class SjxyWebView implements  IContainerView {

	private ContainerActivity activity;
	private WebView webView;
	private Button close;
	
	public SjxyWebView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		int res = activity.getResources().getIdentifier("zenvomex_sjxy_webview", "layout", activity.getPackageName());
		activity.setContentView(res);
		//得到 WebView
        res = activity.getResources().getIdentifier("sjxy_webview", "id", activity.getPackageName());
        // Both views are found by name in the "zenvomex_sjxy_webview" layout, which must define
        // the "sjxy_webview" and "sjxy_bt_close" ids.
        webView = (WebView) this.activity.findViewById(res);
        res = activity.getResources().getIdentifier("sjxy_bt_close", "id", activity.getPackageName());
        close = (Button) this.activity.findViewById(res);

        //加载一个网页
        webView.loadUrl("http://www.sdkportal.example/public/web/terms.html");
        // Closing finishes the hosting ContainerActivity, which returns to the screen that started
        // it with no result set.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestory() {
		
	}

}
