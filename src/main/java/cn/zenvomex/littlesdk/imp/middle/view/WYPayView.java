/*
 * Hosts a web checkout inside the SDK's container activity. The constructor reads the order fields
 * from the Bundle, sets up the WebView and calls toWebPay. toWebPay asks createOrder to register
 * the order with the server, and once an order id comes back it loads the checkout page for that
 * id. createOrder signs the request with an MD5 over the app private key and the order fields, and
 * adds a package-gid-channel string built from manifest meta-data and a channel file inside the
 * APK. Links with alipay or weixin schemes go to the installed app, and closing by button or key
 * reports "close web pay" to the SDK pay callback.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import com.reyun.sdk.TrackingIO;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WYPayView implements IContainerView{
	
	/**
	 * Several order fields are static, so all instances share them and they hold the values of the
	 * most recently constructed view; the static helpers getAdGid and getAdId read the activity
	 * from here.
	 */
	private static ContainerActivity activity = null;
	private static String roleLevel ="";
	private static String roleId="";
	private static int account = 0;
   private static String userId = "";
   private static String appOrderId = "";
   private static int gateway = 0;
   private static String orderType = "";
   PayReq req;
   private String productName = "";
   private String productId = "";
   private int amout = 0;
   private String appName = "";
   private String accessToken = "";
   private String cardNum = "";
   private String cardPwd = "";
   private String denomination = "";
   private String extend = "";
   private String orderId = "";
   private WebView webView;
   private Button close;
   public static final int PLUGIN_NOT_INSTALLED = -1;
   public static final int PLUGIN_VALID = 0;
   public static final int PLUGIN_NEED_UPGRADE = 2;
   public static IWXAPI msgApi = null;
   
   /**
    * Called by createOrder only after the server returns an order_id; the failure paths show a
    * toast instead and never call it.
    */
   private interface OnCreateOrder {
		public void onOrderCreated(String orderID);
	}
   
   public WYPayView(ContainerActivity activity, Bundle bundle){
	   WYPayView.activity = activity;
	   // Fixed to webpay here; the value goes into both the signature and the create-order
	   // request.
	   orderType = "webpay";
	   
	   // The layout and views are looked up by resource name at run time, so the host app must
	   // ship zenvomex_wypay_webview with the wypay_webview and wypay_bt_close ids; a missing name
	   // gives id 0 and findViewById then returns null.
	   this.activity.setContentView(this.activity.getResources().getIdentifier("zenvomex_wypay_webview", "layout",
				this.activity.getPackageName()));
	   this.webView = (WebView) this.activity.findViewById(this.activity
				.getResources().getIdentifier("wypay_webview", "id",
						this.activity.getPackageName()));
	   this.close = (Button) this.activity.findViewById(this.activity
				.getResources().getIdentifier("wypay_bt_close", "id",
						this.activity.getPackageName()));

		this.productName = bundle.getString("PRODUCT_NAME");
		this.productId = bundle.getString("PRODUCT_ID");
		this.account = bundle.getInt("ACCOUNT");
		this.appName = bundle.getString("APP_NAME");

		this.userId = bundle.getString("USER_ID");
		this.accessToken = bundle.getString("ACCESS_TOKEN");
		this.appOrderId = bundle.getString("APP_ORDER_ID");
		this.gateway = bundle.getInt("GATEWAY");
		extend = bundle.getString("EXTEND_INFO");
		// Role id and level default to "0" when the Bundle lacks them.
		roleId = bundle.getString("ROLE_ID","0");
		roleLevel = bundle.getString("ROLE_LEVEL","0");
		
		webView.setWebViewClient(new WebViewClient() {
			
			// 支付宝/微信的跳转链接交给已安装的客户端处理
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
				if (url.startsWith("alipay")) {
						if(checkAppInstalled(activity,"alipays://")){
							Log.d("kxd", "alipay installed");
							Intent intent = new Intent();  
							intent.setAction(Intent.ACTION_VIEW);  
							Uri content_url = Uri.parse(url);  
							
							intent.setData(content_url);
							activity.startActivity(intent);
							return true;
						} else {
							Log.d("kxd", "alipay not installed");
						}
				}
				// weixin URLs are handled the same way, but a missing client also shows a toast
				// before the URL is left to the WebView.
				if (url.startsWith("weixin")) {
					if (checkAppInstalled(activity, "weixin://")) {
						 Log.d("kxd", "weixin installed");
						Intent intent = new Intent();  
						intent.setAction(Intent.ACTION_VIEW);  
						Uri content_url = Uri.parse(url);  
						intent.setData(content_url);
						activity.startActivity(intent);
						return true;
					} else {
						Log.d("kxd", "weixin not installed");
						Toast.makeText(activity, "请先安装微信客户端!", Toast.LENGTH_SHORT).show();
						
					}
				}
				// Returns the base class result for every URL not handed to an external app, so
				// the WebView loads it itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("kxd", "setWebViewClient onPageFinished");
				
			}

		});
		
		 webView.setWebChromeClient(new WebChromeClient() {

	            // 确认框
	            public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {
	            	Log.i("kxd", "setWebChromeClient onJsConfirm");
	                return super.onJsConfirm(view, url, message, jsResult);
	            }
	            
	            public void onShowCustomView(View view, CustomViewCallback callback) {
	            	Log.i("kxd", "setWebChromeClient onShowCustomView");
	                
	            }
	            
	            public void onHideCustomView() {
	            	Log.i("kxd", "setWebChromeClient onHideCustomView");
	                
	            }
	            
	            public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
	            	Log.i("kxd", "setWebChromeClient onJsAlert");
	                return super.onJsAlert(null, url, message, jsResult);
	            }
	            
	            public void onProgressChanged(WebView view, int newProgress) {
	                super.onProgressChanged(view, newProgress);
	            }
	        });
		 
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(this.activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.activity.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Called only after all settings are applied, so the checkout page that loads once the
		// order exists runs with JavaScript and DOM storage on.
		toWebPay();
		
		// 关闭按钮
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closing reports onSuccess with "close web pay" rather than a failure, the same
				// as onKeyDown, and then finishes the activity.
				GGodSdkImp.instance().getPayCallback().onSuccess("close web pay");
				activity.finish();
			}
			
		});
   }
   
   /**
    * True when the URL contains platformapi/startapp, or contains both substrings anywhere, e.g.
    * "x/platformapi?a=startapp"; the match is case-sensitive, so startApp does not count.
    */
   public boolean parseScheme(String url) {  
	        if (url.contains("platformapi/startapp")) {  
	            return true;  
	        } else {  
	            if (url.contains("platformapi") && url.contains("startapp")) {  
	                return true;  
	            }  
	        }  
	  
	        return false;  
	  }  
   
   /**
    * Reads GGOD_AD_GID from the application meta-data. A missing key gives the text "null" through
    * String.valueOf, while a missing meta-data bundle or a lookup error is caught and leaves "".
    */
   private static String getAdGid(){
		String gid = "";
		try {
			String pkname = activity.getPackageName();
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
					pkname, PackageManager.GET_META_DATA);
			gid = String.valueOf(appInfo.metaData.get("GGOD_AD_GID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("kxd","getAdGid = " + gid);
		return gid;
	}
   
   private static String getAdId(){
		String adid = getChannelFromApk(activity,"channel");
		Log.d("kxd", "adId = " + adid);
		// This log line scans the APK a second time.
		Log.d("kxd", "getChannelFromApk = " + getChannelFromApk(activity,"channel"));
		return adid;
	} 
   
   /**
    * Scans the APK's zip entries for the first name that starts with META-INF/ plus the prefix, so
    * "channel" also matches META-INF/channel_x. If that entry is non-empty, every line is read and
    * the last one wins; for example, lines "a" then "b" give "b". The scan stops at the first
    * match either way, and an IOException, no match or an empty entry yields "0".
    */
   private static String getChannelFromApk(Context context, String channelPrefix) {
	    //从apk包中获取
	    String channel = null;
	    ApplicationInfo appinfo = context.getApplicationInfo();
	    String sourceDir = appinfo.sourceDir;
	    //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
	    String key = "META-INF/" + channelPrefix;
	    ZipFile apkZip = null;
	    try {
	        apkZip = new ZipFile(sourceDir);
	        Enumeration<?> entries = apkZip.entries();
	        while (entries.hasMoreElements()) {
	            ZipEntry entry = ((ZipEntry) entries.nextElement());
	            String entryName = entry.getName();
	            if (entryName.startsWith(key)) {
	                if (entry.getSize()>0) {
	            		BufferedReader br = new BufferedReader(new InputStreamReader(apkZip.getInputStream(entry)));
	            		
	            		while (true) {
	            			String line = br.readLine();
	            			if (line == null){
	            				br.close();
	            				break;
	            			}
	            			channel = line;
	            		}
	            	} 
	                break;
	            }
	        }
	    } catch (IOException e) {
	        Log.d("kxd", e + "" );
	    } finally {
	        if (null != apkZip) {
	            try {
	                apkZip.close();
	            } catch (IOException e) {
	            	Log.d("kxd", e + "" );
	            }
	        }
	    }
	    return channel != null? channel : "0";
	}
	
	/**
	 * Reports whether any activity resolves ACTION_VIEW for the given URL, which serves as an
	 * install check for the app that owns that scheme.
	 */
	public static boolean checkAppInstalled(Context context, String appurl){
		Uri uri = Uri.parse(appurl);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		
		return componentName != null;
	}
	
	/**
	 * The signature input starts with the app private key, followed by name-value pairs in
	 * alphabetical key order. The extend pair is left out when extend is empty, so the server must
	 * apply the same rule, and the MD5 of the whole string is sent as the sign.
	 */
	private void createOrder(String channelExtra, OnCreateOrder callback) {
		String clientID = GGodSdkImp.instance().getAppKey();
		String privateKey = GGodSdkImp.instance().getAppPrivateKey();
		String channelInfo = GGodSdkImp.instance().getAppChannel();

		String str = privateKey + "access_token" + this.accessToken + "account"
				+ Integer.toString(this.account) + "app_name" + this.appName
				+ "app_order_id" + this.appOrderId + "channel" + channelInfo
				+ "client_id" + clientID
				+ (this.extend.compareTo("") == 0 ? "" : "extend" + this.extend)
				+ "extra" + channelExtra + "gateway"
				+ Integer.toString(this.gateway) + "order_type"
				+ this.orderType + "product_id" + this.productId
				+ "product_name" + this.productName + "user_id" + this.userId;
		str = CommonUtils.instance().md5(str);
		Log.d("kxd", "sign = " + str);
		
		String gid = getAdGid();
		String adid = getAdId();
		String pkname = activity.getPackageName();
		// Package, gid and channel joined by dashes, e.g. com.app-123-0 when the APK holds no
		// channel file.
		String param = pkname + "-" + gid + "-" + adid;
		
		WebAPI.createOrderNew(this.accessToken, this.userId, this.productName,
				this.productId, this.account, this.appOrderId, this.appName,
				clientID, this.gateway, channelInfo, this.orderType,
				channelExtra, this.extend, str,param, new RPC.Callback() {

					@Override
					public void onSuccess(JSONObject res, Header[] headers) {
						Log.d("kxd", "1 onSuccess = " + res);

						// A reply counts as success only if it has no error key and has an
						// order_id; anything else, including a JSON error, ends in the failure
						// toast and the callback is not run.
						if (!res.has("error")) {
							try {
								// The id is also kept on the instance.
								orderId = res.getString("order_id");
								Log.d("kxd", "2 onSuccess = " + orderId);
								callback.onOrderCreated(orderId);
							} catch (JSONException e) {
								e.printStackTrace();
								showMsg("订单创建失败!");
							}
						} else {
							showMsg("订单创建失败!");
						}
					}

					@Override
					public void onFailure(int code, String res) {
						Log.d("kxd","1 onFailure = " + res);
						showMsg("订单创建失败!");
					}
				});
	}
	
	public void toWebPay() {
		// The extra is webpay: plus the amount, so account 600 gives "webpay:600". The page is
		// loaded only inside the callback, after TrackingIO records the payment start with the app
		// order id in CNY.
		createOrder("webpay:" + account, new OnCreateOrder() {

			@Override
			public void onOrderCreated(String orderID) {
				Log.d("kxd", "orderId 1 = " + orderID);
				TrackingIO.setPaymentStart(appOrderId, "webpay", "CNY", account);
				Log.d("kxd", "web pay url = " + "https://pay.example/webpay/index?orderId=" + orderID);
				webView.loadUrl("https://pay.example/webpay/index?orderId=" + orderID);
			}
		});
	}
	
	public void showMsg(String str){
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reports the close to the pay callback for any key and returns false, leaving the key
	 * unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		GGodSdkImp.instance().getPayCallback().onSuccess("close web pay");
		return false;
	}
	
	public void onResult(int requestCode, int resultCode, Intent data){
		Log.d("kxd", "requestCode = " + requestCode);
	}
	
	public boolean onBackPressed(){
		return false;
	}
	
	public void onResume(){
		
	}
	
	public void onDestory(){
		
	}

}
