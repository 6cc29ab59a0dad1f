/*
 * Fills the container activity with a layout holding a WebView and a back button. It loads the
 * address passed under "link" and keeps in-page navigation inside that WebView, and the back
 * button closes the screen.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

// 新闻详情: 在 WebView 里打开新闻列表传来的 link
public class NewsView implements IContainerView {

	private ContainerActivity activity;
	private WebView webView;

	public NewsView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		// Layout and ids are looked up by name at runtime; getIdentifier returns 0 when a name is
		// not in the package.
		activity.setContentView(activity.getResources().getIdentifier("ggod_news", "layout", activity.getPackageName()));
		webView = (WebView) activity.findViewById(activity.getResources().getIdentifier("news_webview", "id", activity.getPackageName()));
		Button back = (Button) activity.findViewById(activity.getResources().getIdentifier("news_back", "id", activity.getPackageName()));
		// 页面里的链接也留在这里打开
		webView.setWebViewClient(new WebViewClient());
		// The address comes from the bundle's "link" key as it is.
		webView.loadUrl(bundle.getString("link"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closes the whole container, whatever page the WebView is on.
				activity.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key to the activity's default handling.
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	// 返回键先在网页里后退
	@Override
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// With no web history left, the container falls back to its own back handling, which
		// closes it.
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestory() {

	}

}
